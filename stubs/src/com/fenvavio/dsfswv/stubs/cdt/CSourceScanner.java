/* Stand-in for the parser behind CDT's index (CDT is not served by any registry): a plain scan of the
 * top-level declarations of C sources, with no preprocessor and no full C parser. */
package com.fenvavio.dsfswv.stubs.cdt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.IField;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.IValue;
import org.eclipse.cdt.core.index.IIndexBinding;

/**
 * Finds the function definitions and global variable definitions of the C files of one project, with
 * the types of the variables (basic, pointer, array, struct/union with fields, enum, typedef,
 * const/volatile). Comments and preprocessor lines are ignored; struct, union and typedef
 * definitions found in any scanned file serve every file.
 */
public final class CSourceScanner
{
	private static final Pattern TOKEN = Pattern.compile(
			"[A-Za-z_$][\\w$]*|\\.?\\d[\\w.]*|\"(?:\\\\.|[^\"\\\\\\n])*\"?|'(?:\\\\.|[^'\\\\\\n])*'?|\\S"); //$NON-NLS-1$
	private static final Set<String> IGNORED = Set.of("register", "auto", "inline", "__inline", "__inline__", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"_Noreturn", "_Thread_local", "__thread", "__extension__", "restrict", "__restrict", "__restrict__"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	private static final Set<String> CONST = Set.of("const", "__const"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Set<String> VOLATILE = Set.of("volatile", "__volatile", "__volatile__"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final Set<String> BASIC = Set.of("void", "char", "short", "int", "long", "float", "double", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"signed", "unsigned", "_Bool", "_Complex", "__signed__"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final Set<String> SKIPPED = Set.of("__attribute__", "__attribute", "__asm__", "__asm", "asm", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"__declspec"); //$NON-NLS-1$
	private static final Set<String> DECLARATOR_FOLLOW = Set.of("[", "=", ",", ";", "(", ")", ":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private record Tok(String s, int off)
	{
	}

	/** Declaration specifiers: the base type, and where the declarators start. */
	private static final class Spec
	{
		IType type;
		int next;
		boolean isTypedef, isStatic, isExtern;
	}

	/** A declarator: its name (null when abstract), its type, its end, and whether it has "= ...". */
	private record Decl(Tok name, IType type, int end, boolean init)
	{
	}

	private final Map<String, CTypes.Typedef> typedefs = new HashMap<>();
	private final Map<String, IField[]> tags = new HashMap<>();
	private final Map<String, CTypes.Definition> definitions = new LinkedHashMap<>();
	private String file;

	/**
	 * Scans one file. Definitions of the same external name in several files make one binding with
	 * several names; a static one is a binding of its file.
	 *
	 * @param fullPath the workspace path of the file
	 * @param text the contents
	 */
	public void scan(String fullPath, String text)
	{
		file = fullPath;
		List<Tok> t = tokenize(blank(text));
		int start = 0;
		for (int i = 0; i < t.size(); i++)
		{
			String s = t.get(i).s;
			if (s.equals(";")) //$NON-NLS-1$
			{
				declaration(t, start, i, false);
				start = i + 1;
			}
			else if (s.equals("}")) //$NON-NLS-1$
			{
				// closes an extern "C" block
				start = i + 1;
			}
			else if (s.equals("{")) //$NON-NLS-1$
			{
				int close = match(t, i, t.size());
				if (i - start == 2 && t.get(start).s.equals("extern") && t.get(start + 1).s.startsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					start = i + 1;
					continue;
				}
				if (i > start && t.get(i - 1).s.equals(")") && !contains(t, start, i, "=")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					declaration(t, start, i, true);
					start = close + 1;
				}
				i = close;
			}
		}
	}

	/**
	 * @return the functions and global variables defined with this name, in the order found
	 */
	public List<IIndexBinding> find(String name)
	{
		List<IIndexBinding> result = new ArrayList<>();
		for (CTypes.Definition d : definitions.values())
		{
			if (d.getName().equals(name))
			{
				result.add(d);
			}
		}
		return result;
	}

	private void declaration(List<Tok> t, int from, int to, boolean body)
	{
		Spec spec = specifiers(t, from, to);
		if (spec == null)
		{
			return;
		}
		for (Decl d : declarators(t, spec.next, to, spec.type))
		{
			boolean function = d.type instanceof CTypes.Function;
			// "typedef T T;" would make T its own type
			if (d.name == null || spec.isTypedef && d.type instanceof CTypes.Typedef && d.name.s.equals(((CTypes.Typedef) d.type).getName()))
			{
				continue;
			}
			if (spec.isTypedef)
			{
				typedefs.putIfAbsent(d.name.s, new CTypes.Typedef(d.name.s, d.type, typedefs));
			}
			else if (function ? body : !body && (!spec.isExtern || d.init))
			{
				String key = (function ? "f:" : "v:") + (spec.isStatic ? file + ':' : "") + d.name.s; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CTypes.Definition def = definitions.computeIfAbsent(key,
						k -> function ? new CTypes.FunctionBinding(d.name.s) : new CTypes.Variable(d.name.s, d.type));
				def.definitions.add(new CTypes.Name(file, d.name.off));
			}
		}
	}

	private Spec specifiers(List<Tok> t, int i, int end)
	{
		Spec spec = new Spec();
		List<String> basic = new ArrayList<>();
		IType tagged = null;
		String named = null;
		boolean isConst = false, isVolatile = false;
		for (; i < end; i++)
		{
			String s = t.get(i).s;
			if (s.equals("typedef")) //$NON-NLS-1$
				spec.isTypedef = true;
			else if (s.equals("static")) //$NON-NLS-1$
				spec.isStatic = true;
			else if (s.equals("extern")) //$NON-NLS-1$
				spec.isExtern = true;
			else if (CONST.contains(s))
				isConst = true;
			else if (VOLATILE.contains(s))
				isVolatile = true;
			else if (BASIC.contains(s))
				basic.add(s);
			else if (IGNORED.contains(s) || s.startsWith("\"")) //$NON-NLS-1$
				continue;
			else if (s.equals("struct") || s.equals("union") || s.equals("enum")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				String tag = i + 1 < end && isIdent(t.get(i + 1).s) ? t.get(++i).s : null;
				IField[] fields = null;
				if (i + 1 < end && t.get(i + 1).s.equals("{")) //$NON-NLS-1$
				{
					int close = match(t, i + 1, end);
					fields = s.equals("enum") ? null : fields(t, i + 2, close); //$NON-NLS-1$
					i = close;
				}
				if (s.equals("enum")) //$NON-NLS-1$
				{
					tagged = new CTypes.Enumeration(tag != null ? tag : ""); //$NON-NLS-1$
				}
				else
				{
					if (tag != null && fields != null)
					{
						tags.putIfAbsent(s + ' ' + tag, fields);
					}
					tagged = new CTypes.Composite(s.equals("struct") ? ICompositeType.k_struct : ICompositeType.k_union, //$NON-NLS-1$
							tag, fields, tags);
				}
			}
			else if (isIdent(s) && (tagged == null && basic.isEmpty() && named == null
					|| i + 1 < end && !DECLARATOR_FOLLOW.contains(t.get(i + 1).s)))
				named = s;
			else
				break;
		}
		IType type = tagged != null ? tagged : !basic.isEmpty() ? new CTypes.Basic(String.join(" ", basic)) //$NON-NLS-1$
				: named != null ? new CTypes.Typedef(named, null, typedefs) : null;
		if (type == null)
		{
			return null;
		}
		spec.type = isConst || isVolatile ? new CTypes.Qualifier(type, isConst, isVolatile) : type;
		spec.next = i;
		return spec;
	}

	/** The declarators from i to end, each followed by an optional "= ..." or ": width". */
	private List<Decl> declarators(List<Tok> t, int i, int end, IType type)
	{
		List<Decl> result = new ArrayList<>();
		while (i < end)
		{
			Decl d = declarator(t, i, end, type);
			boolean init = false;
			for (i = d.end; i < end && !t.get(i).s.equals(","); i = isOpen(t.get(i).s) ? match(t, i, end) + 1 : i + 1) //$NON-NLS-1$
			{
				init |= t.get(i).s.equals("="); //$NON-NLS-1$
			}
			i++;
			result.add(new Decl(d.name, d.type, d.end, init));
		}
		return result;
	}

	/** C declarator: pointers bind looser than the [] and () that follow the name or group. */
	private Decl declarator(List<Tok> t, int i, int end, IType type)
	{
		while (i < end && t.get(i).s.equals("*")) //$NON-NLS-1$
		{
			boolean isConst = false, isVolatile = false;
			for (i++; i < end && (CONST.contains(t.get(i).s) || VOLATILE.contains(t.get(i).s) || IGNORED.contains(t.get(i).s)); i++)
			{
				isConst |= CONST.contains(t.get(i).s);
				isVolatile |= VOLATILE.contains(t.get(i).s);
			}
			type = new CTypes.Pointer(type, isConst, isVolatile);
		}
		int inner = -1, innerEnd = -1;
		Tok name = null;
		if (i + 1 < end && t.get(i).s.equals("(") && (t.get(i + 1).s.equals("*") || t.get(i + 1).s.equals("("))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			inner = i + 1;
			innerEnd = match(t, i, end);
			i = innerEnd + 1;
		}
		else if (i < end && isIdent(t.get(i).s))
		{
			name = t.get(i++);
		}
		List<Integer> suffixes = new ArrayList<>();
		while (i < end && (t.get(i).s.equals("[") || t.get(i).s.equals("("))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			suffixes.add(i);
			i = match(t, i, end) + 1;
		}
		for (int k = suffixes.size() - 1; k >= 0; k--)
		{
			int open = suffixes.get(k), close = match(t, open, end);
			type = t.get(open).s.equals("[") ? new CTypes.Array(type, size(t, open + 1, close)) //$NON-NLS-1$
					: new CTypes.Function(type, parameters(t, open + 1, close));
		}
		if (inner >= 0)
		{
			Decl d = declarator(t, inner, innerEnd, type);
			return new Decl(d.name, d.type, i, false);
		}
		return new Decl(name, type, i, false);
	}

	private IField[] fields(List<Tok> t, int from, int to)
	{
		List<IField> result = new ArrayList<>();
		for (int i = from, start = from; i < to; i++)
		{
			if (isOpen(t.get(i).s))
			{
				i = match(t, i, to);
			}
			else if (t.get(i).s.equals(";")) //$NON-NLS-1$
			{
				Spec spec = specifiers(t, start, i);
				for (Decl d : spec == null ? List.<Decl>of() : declarators(t, spec.next, i, spec.type))
				{
					if (d.name != null)
					{
						result.add(new CTypes.Field(d.name.s, d.type));
					}
				}
				start = i + 1;
			}
		}
		return result.toArray(new IField[result.size()]);
	}

	private IType[] parameters(List<Tok> t, int from, int to)
	{
		List<IType> result = new ArrayList<>();
		for (int i = from, start = from; i <= to; i++)
		{
			if (i < to && isOpen(t.get(i).s))
			{
				i = match(t, i, to);
			}
			else if (i == to || t.get(i).s.equals(",")) //$NON-NLS-1$
			{
				Spec spec = specifiers(t, start, i);
				boolean onlyVoid = i - start == 1 && t.get(start).s.equals("void"); //$NON-NLS-1$
				if (spec != null && !onlyVoid)
				{
					result.add(declarator(t, spec.next, i, spec.type).type);
				}
				start = i + 1;
			}
		}
		return result.toArray(new IType[result.size()]);
	}

	/** The size of "[n]": null for "[]", a null number unless n is an integer literal. */
	private static IValue size(List<Tok> t, int from, int to)
	{
		if (from >= to)
		{
			return null;
		}
		Long n = null;
		if (to - from == 1)
		{
			try
			{
				n = Long.decode(t.get(from).s.replaceAll("[uUlL]+$", "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (NumberFormatException e)
			{
				// not a literal
			}
		}
		Long value = n;
		return () -> value;
	}

	/** Comments and preprocessor lines become blanks; offsets and line ends stay as they were. */
	private static String blank(String text)
	{
		char[] c = text.toCharArray();
		boolean lineStart = true;
		for (int i = 0; i < c.length;)
		{
			int end;
			if (c[i] == '/' && i + 1 < c.length && c[i + 1] == '*')
			{
				end = text.indexOf("*/", i + 2); //$NON-NLS-1$
				end = end < 0 ? c.length : end + 2;
			}
			else if (c[i] == '/' && i + 1 < c.length && c[i + 1] == '/' || c[i] == '#' && lineStart)
			{
				for (end = i; end < c.length && (c[end] != '\n' || c[end - 1] == '\\' || c[end - 1] == '\r' && c[end - 2] == '\\'); end++)
				{
					// to the line end that is not continued
				}
			}
			else
			{
				end = i + 1;
				if (c[i] == '"' || c[i] == '\'')
				{
					while (end < c.length && c[end] != c[i] && c[end] != '\n')
					{
						end += c[end] == '\\' ? 2 : 1;
					}
					end = Math.min(end + 1, c.length);
				}
				lineStart = c[i] == '\n' || lineStart && Character.isWhitespace(c[i]);
				i = end;
				continue;
			}
			for (; i < end; i++)
			{
				c[i] = c[i] == '\n' || c[i] == '\r' ? c[i] : ' ';
			}
		}
		return new String(c);
	}

	/** The tokens of the blanked text, without __attribute__((...)) and asm(...). */
	private static List<Tok> tokenize(String text)
	{
		List<Tok> all = new ArrayList<>();
		Matcher m = TOKEN.matcher(text);
		while (m.find())
		{
			all.add(new Tok(m.group(), m.start()));
		}
		List<Tok> result = new ArrayList<>();
		for (int i = 0; i < all.size(); i++)
		{
			if (SKIPPED.contains(all.get(i).s) && i + 1 < all.size() && all.get(i + 1).s.equals("(")) //$NON-NLS-1$
			{
				i = match(all, i + 1, all.size());
			}
			else
			{
				result.add(all.get(i));
			}
		}
		return result;
	}

	/** The index of the bracket closing the one at i, or end when there is none. */
	private static int match(List<Tok> t, int i, int end)
	{
		int depth = 0;
		for (; i < end; i++)
		{
			String s = t.get(i).s;
			depth += isOpen(s) ? 1 : s.equals(")") || s.equals("]") || s.equals("}") ? -1 : 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (depth == 0)
			{
				return i;
			}
		}
		return end;
	}

	private static boolean isOpen(String s)
	{
		return s.equals("(") || s.equals("[") || s.equals("{"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static boolean isIdent(String s)
	{
		return Character.isJavaIdentifierStart(s.charAt(0));
	}

	private static boolean contains(List<Tok> t, int from, int to, String s)
	{
		for (int i = from; i < to; i++)
		{
			if (t.get(i).s.equals(s))
			{
				return true;
			}
		}
		return false;
	}
}
