/* Stand-in for CDT's org.eclipse.cdt.dsf.datamodel.DMContexts (CDT is not served by any registry): searches a context's ancestry. */
package org.eclipse.cdt.dsf.datamodel;

/**
 * Helpers for data model contexts.
 */
public class DMContexts {

	private DMContexts() {
	}

	/**
	 * Finds the context, or the first of its ancestors (depth first), of the given type.
	 *
	 * @return the context found, or null (also when ctx is null)
	 */
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		if (ancestorType.isInstance(ctx)) {
			return ancestorType.cast(ctx);
		}
		for (IDMContext parent : ctx.getParents()) {
			V ancestor = getAncestorOfType(parent, ancestorType);
			if (ancestor != null) {
				return ancestor;
			}
		}
		return null;
	}
}
