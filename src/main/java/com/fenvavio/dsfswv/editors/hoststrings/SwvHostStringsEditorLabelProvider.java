/*
 * Renders each string element as a table row: the name attribute in column 0 with a status icon,
 * and the element's text in column 1. Icons come from the plugin image registry, and the warning
 * icon marks an empty name or a value whose percent signs are neither a recognized marker nor an
 * escaped %%.
 */
package com.fenvavio.dsfswv.editors.hoststrings;

import com.fenvavio.dsfswv.Activator;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

public class SwvHostStringsEditorLabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			ImageRegistry registry = Activator.getDefault().getImageRegistry();
			String name = ((Node) element).getAttributes().getNamedItem(SwvHostStringsDocument.NAME_ATTRIBUTE).getNodeValue();
			String value = ((Node) element).getTextContent();
			if (name.isEmpty()) {
				return registry.get("hoststrings.warning"); //$NON-NLS-1$
			}
			// The tests run in order: e.g. "T 0x%[h]04x" passes the first, "100%%" the second,
			// while "T %[w]" with nothing after the marker reaches the third and gets the warning.
			if (value.matches(".*%\\[[bhw](\\+1)?\\].+")) { //$NON-NLS-1$
				// Well-formed, packet request string
				return registry.get("hoststrings"); //$NON-NLS-1$
			} else if (value.matches(".*%%.*")) { //$NON-NLS-1$
				// Escaped percent sign
				return registry.get("hoststrings"); //$NON-NLS-1$
			} else if (value.matches(".*%.*")) { //$NON-NLS-1$
				// Ill-formed / unknown formatting string
				return registry.get("hoststrings.warning"); //$NON-NLS-1$
			}
			return registry.get("hoststrings"); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return ((Node) element).getAttributes().getNamedItem(SwvHostStringsDocument.NAME_ATTRIBUTE).getNodeValue();
		}
		if (columnIndex == 1) {
			return ((Node) element).getTextContent();
		}

		return null;
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}
}
