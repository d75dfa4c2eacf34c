/* Stand-in for the maker's general utility plug-in (not available from any registry): the base of the
 * "gadget" dialog kit. A gadget holds one named value and builds its widgets in a GadgetDialog. */
package com.fenvavio.utils.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import com.fenvavio.utils.general.IGenericListener;

/**
 * One entry of a {@link GadgetDialog}: a value with a name (the property it stands for), a key (the text
 * shown as its label, also its settings key when it has no name), a label (shown when there is no key,
 * otherwise used as the tool tip) and a tool tip.
 * <p>
 * {@link #setValue(String)} changes the value only; {@link #refresh()} shows it in the widget. Edits in
 * the widget update the value and notify the listeners with <code>SWT.Modify</code>.
 */
public class GadgetData
{
	String name;
	String key;
	String label;
	String toolTip;
	String value;
	int style;

	Widget widget;
	Object host;
	boolean enabled = true;
	/** Every control the gadget built, for enabling/disabling. */
	final List<Control> controls = new ArrayList<>();

	private final ListenerList<IGenericListener> listeners = new ListenerList<>();

	GadgetData(String name, int style, String key, String label, String toolTip, String value)
	{
		this.name = name;
		this.style = style;
		this.key = key;
		this.label = label;
		this.toolTip = toolTip;
		this.value = value;
	}

	/**
	 * Merges gadget arrays into one, in order; <code>null</code> arrays are skipped.
	 */
	public static GadgetData[] mergeGadgets(GadgetData[][] arrays)
	{
		List<GadgetData> all = new ArrayList<>();
		for (GadgetData[] array : arrays) {
			if (array != null) {
				all.addAll(List.of(array));
			}
		}
		return all.toArray(new GadgetData[all.size()]);
	}

	/**
	 * @return the first gadget with that name, or <code>null</code>
	 */
	public static GadgetData findName(String name, GadgetData[] data)
	{
		if (name != null && data != null) {
			for (GadgetData gadget : data) {
				if (gadget != null && name.equals(gadget.getName())) {
					return gadget;
				}
			}
		}
		return null;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the value; {@link #refresh()} shows it in the widget.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Shows the value in the widget.
	 */
	public void refresh()
	{
		if (isAlive()) {
			writeWidget();
		}
	}

	/**
	 * @return the widget holding the value, <code>null</code> before the dialog built it
	 */
	public Widget getWidget()
	{
		return widget;
	}

	/**
	 * @return the dialog showing this gadget
	 */
	public Object getHost()
	{
		return host;
	}

	/**
	 * Adds a listener told (<code>SWT.Modify</code>) when the value changes in the widget.
	 */
	public void addListener(IGenericListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Enables or disables the gadget's controls (remembered until they exist).
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		for (Control control : controls) {
			if (!control.isDisposed()) {
				control.setEnabled(enabled);
			}
		}
	}

	/**
	 * Called by the dialog once the gadget's widgets exist.
	 *
	 * @param host the dialog
	 */
	protected void hostCreated(Object host)
	{
		this.host = host;
	}

	/**
	 * Handles an event of the gadget's widgets: an event of the value widget updates the value and
	 * notifies the listeners.
	 */
	public void handleGadgetEvent(Event event)
	{
		if (event.widget == widget && isAlive()) {
			readWidget();
			for (IGenericListener listener : listeners) {
				listener.eventHappened(SWT.Modify, this);
			}
		}
	}

	/**
	 * Called by the dialog when OK is pressed, after the values were read from the widgets.
	 */
	public void okPressed()
	{
	}

	/* ---- used by GadgetDialog and the gadget classes ---- */

	/** Builds the widgets in a two-column grid (label, control) and shows the value. */
	void create(Composite parent)
	{
		createLabel(parent);
	}

	/** Builds the label column. */
	void createLabel(Composite parent)
	{
		Label text = new Label(parent, SWT.NONE);
		text.setText(getLabelText() != null ? getLabelText() : ""); //$NON-NLS-1$
		text.setToolTipText(getToolTipText());
		controls.add(text);
	}

	/** Builds a borderless two-column row (field, button) in the control column. */
	Composite createRow(Composite parent)
	{
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return row;
	}

	/** Forwards the value widget's events to {@link #handleGadgetEvent(Event)}. */
	void hook()
	{
		widget.addListener(widget instanceof Button ? SWT.Selection : SWT.Modify, this::handleGadgetEvent);
	}

	/** Lays out a control that fills the rest of the row and registers it. */
	void add(Control control, int span)
	{
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		control.setToolTipText(getToolTipText());
		controls.add(control);
	}

	String getLabelText()
	{
		return key != null ? key : label;
	}

	String getToolTipText()
	{
		return toolTip != null ? toolTip : key != null ? label : null;
	}

	/** @return the key under which dialog settings keep the value, or <code>null</code> */
	String getSettingsKey()
	{
		return name != null ? name : key;
	}

	boolean isAlive()
	{
		return widget != null && !widget.isDisposed();
	}

	/** Copies the widget's content into the value. */
	void readWidget()
	{
		if (widget instanceof Text) {
			value = ((Text) widget).getText();
		} else if (widget instanceof CCombo) {
			value = ((CCombo) widget).getText();
		} else if (widget instanceof Button) {
			value = Boolean.toString(((Button) widget).getSelection());
		}
	}

	/** Shows the value in the widget (a change fires the widget's own event). */
	void writeWidget()
	{
		String text = value != null ? value : ""; //$NON-NLS-1$
		if (widget instanceof Text) {
			((Text) widget).setText(text);
		} else if (widget instanceof CCombo) {
			((CCombo) widget).setText(text);
		} else if (widget instanceof Button) {
			Button button = (Button) widget;
			boolean selected = Boolean.parseBoolean(value);
			if (button.getSelection() != selected) {
				button.setSelection(selected);
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
