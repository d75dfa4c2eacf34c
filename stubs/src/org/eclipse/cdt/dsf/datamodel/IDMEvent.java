/* Stand-in for CDT's org.eclipse.cdt.dsf.datamodel.IDMEvent (CDT is not served by any registry): an event about a data model context. */
package org.eclipse.cdt.dsf.datamodel;

/**
 * An event dispatched in a DSF session about a context.
 *
 * @param <V> type of the context
 */
public interface IDMEvent<V extends IDMContext> {

	V getDMContext();
}
