/* Stand-in for the bindings and types of CDT's C index (CDT is not served by any registry): what the
 * plain source scan of CSourceScanner builds. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.EScopeKind;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IArrayType;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.IEnumeration;
import org.eclipse.cdt.core.dom.ast.IField;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IScope;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.IValue;
import org.eclipse.cdt.core.dom.ast.IVariable;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.internal.core.dom.parser.ProblemType;

/**
 * The C types, bindings and names of the source index.
 */
final class CTypes
{
	static final IScope GLOBAL_SCOPE = () -> EScopeKind.eGlobal;
	static final IScope FIELD_SCOPE = () -> EScopeKind.eClassType;

	private CTypes()
	{
	}

	/** A basic type; toString() gives its keywords as written, e.g. "unsigned char". */
	static final class Basic implements IBasicType
	{
		private final String spelling;

		Basic(String spelling)
		{
			this.spelling = spelling;
		}

		@Override
		public String toString()
		{
			return spelling;
		}
	}

	static final class Pointer implements IPointerType
	{
		private final IType type;
		private final boolean isConst, isVolatile;

		Pointer(IType type, boolean isConst, boolean isVolatile)
		{
			this.type = type;
			this.isConst = isConst;
			this.isVolatile = isVolatile;
		}

		@Override
		public IType getType()
		{
			return type;
		}

		@Override
		public boolean isConst()
		{
			return isConst;
		}

		@Override
		public boolean isVolatile()
		{
			return isVolatile;
		}
	}

	static final class Qualifier implements IQualifierType
	{
		private final IType type;
		private final boolean isConst, isVolatile;

		Qualifier(IType type, boolean isConst, boolean isVolatile)
		{
			this.type = type;
			this.isConst = isConst;
			this.isVolatile = isVolatile;
		}

		@Override
		public IType getType()
		{
			return type;
		}

		@Override
		public boolean isConst()
		{
			return isConst;
		}

		@Override
		public boolean isVolatile()
		{
			return isVolatile;
		}
	}

	/** An array; the size is null for "[]" and has a null value when not an integer literal. */
	static final class Array implements IArrayType
	{
		private final IType type;
		private final IValue size;

		Array(IType type, IValue size)
		{
			this.type = type;
			this.size = size;
		}

		@Override
		public IType getType()
		{
			return type;
		}

		@Override
		public IValue getSize()
		{
			return size;
		}
	}

	static final class Function implements IFunctionType
	{
		private final IType returnType;
		private final IType[] parameterTypes;

		Function(IType returnType, IType[] parameterTypes)
		{
			this.returnType = returnType;
			this.parameterTypes = parameterTypes;
		}

		@Override
		public IType getReturnType()
		{
			return returnType;
		}

		@Override
		public IType[] getParameterTypes()
		{
			return parameterTypes;
		}
	}

	/** A struct or union; a tag without a body of its own takes the fields found for the tag. */
	static final class Composite implements ICompositeType
	{
		private final int key;
		private final String tag;
		private final IField[] fields;
		private final Map<String, IField[]> tags;

		Composite(int key, String tag, IField[] fields, Map<String, IField[]> tags)
		{
			this.key = key;
			this.tag = tag;
			this.fields = fields;
			this.tags = tags;
		}

		@Override
		public int getKey()
		{
			return key;
		}

		@Override
		public IField[] getFields()
		{
			if (fields != null)
			{
				return fields;
			}
			IField[] found = tags.get((key == k_struct ? "struct " : "union ") + tag);
			return found != null ? found : new IField[0];
		}

		@Override
		public boolean isAnonymous()
		{
			return tag == null;
		}

		@Override
		public String getName()
		{
			return tag != null ? tag : ""; //$NON-NLS-1$
		}

		@Override
		public IScope getScope()
		{
			return GLOBAL_SCOPE;
		}
	}

	static final class Enumeration implements IEnumeration
	{
		private final String tag;

		Enumeration(String tag)
		{
			this.tag = tag;
		}

		@Override
		public String getName()
		{
			return tag;
		}

		@Override
		public IScope getScope()
		{
			return GLOBAL_SCOPE;
		}
	}

	/**
	 * A typedef; one made for a use of the name (no type given) looks the name up among the typedefs
	 * found, and its type is a ProblemType when there is none.
	 */
	static final class Typedef implements ITypedef
	{
		private final String name;
		private final IType type;
		private final Map<String, Typedef> typedefs;

		Typedef(String name, IType type, Map<String, Typedef> typedefs)
		{
			this.name = name;
			this.type = type;
			this.typedefs = typedefs;
		}

		@Override
		public IType getType()
		{
			if (type != null)
			{
				return type;
			}
			Typedef found = typedefs.get(name);
			return found != null && found.type != null ? found.type : new ProblemType("Unresolved type " + name); //$NON-NLS-1$
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public IScope getScope()
		{
			return GLOBAL_SCOPE;
		}
	}

	static final class Field implements IField
	{
		private final String name;
		private final IType type;

		Field(String name, IType type)
		{
			this.name = name;
			this.type = type;
		}

		@Override
		public IType getType()
		{
			return type;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public IScope getScope()
		{
			return FIELD_SCOPE;
		}
	}

	/** A function or global variable with the names of its definitions. */
	abstract static class Definition implements IIndexBinding
	{
		private final String name;
		final List<IIndexName> definitions = new ArrayList<>();

		Definition(String name)
		{
			this.name = name;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public IScope getScope()
		{
			return GLOBAL_SCOPE;
		}
	}

	static final class Variable extends Definition implements IVariable
	{
		private final IType type;

		Variable(String name, IType type)
		{
			super(name);
			this.type = type;
		}

		@Override
		public IType getType()
		{
			return type;
		}
	}

	static final class FunctionBinding extends Definition implements IFunction
	{
		FunctionBinding(String name)
		{
			super(name);
		}
	}

	/** Where a name stands: the file's workspace path and the character offset. */
	static final class Name implements IIndexName, IIndexFile, IIndexFileLocation, IASTFileLocation
	{
		private final String fullPath;
		private final int offset;

		Name(String fullPath, int offset)
		{
			this.fullPath = fullPath;
			this.offset = offset;
		}

		@Override
		public IIndexFile getFile()
		{
			return this;
		}

		@Override
		public IASTFileLocation getFileLocation()
		{
			return this;
		}

		@Override
		public IIndexFileLocation getLocation()
		{
			return this;
		}

		@Override
		public String getFullPath()
		{
			return fullPath;
		}

		@Override
		public int getNodeOffset()
		{
			return offset;
		}
	}
}
