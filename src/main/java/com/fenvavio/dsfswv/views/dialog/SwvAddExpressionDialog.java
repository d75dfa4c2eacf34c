/*
 * Shows a gadget dialog for entering an expression with a display format and, optionally, trace
 * settings, in one of three layouts. Each constructor picks a layout flag, and getDialogData
 * builds the matching gadget array and records the position of each field. The getters later read
 * getValues() at those positions. Gadget values are preloaded from the "AddExpressionDialog"
 * settings section when the array is built, and open() writes them back there only when it returns
 * OK. The trace-type and access-type combo texts are turned into byte codes through
 * SwvExpressionItem.
 */
package com.fenvavio.dsfswv.views.dialog;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.utils.dialogs.GadgetCombo;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetText;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SwvAddExpressionDialog extends GadgetDialog {

  private static final String accessTypeLabel = Messages.getString("SwvAddExpTraceDialog.0"); //$NON-NLS-1$
  private static final String accessTypeTip = Messages.getString("SwvAddExpTraceDialog.1"); //$NON-NLS-1$

  /**
   * Matches "0x" followed by one or more hex digits in either case: "0x20001A" matches, while "0x"
   * alone or "20001A" does not.
   */
  public static final String ADDRESS_PATTERN = "0x[0-9a-fA-F]+"; //$NON-NLS-1$
  private static final String expressionLabel = Messages.getString("SwvAddExpTraceDialog.2"); //$NON-NLS-1$
  private static final String expressionTip = Messages.getString("SwvAddExpTraceDialog.3"); //$NON-NLS-1$
  private static final String formatLabel = Messages.getString("SwvAddExpTraceDialog.4"); //$NON-NLS-1$
  private static final String formatTip = Messages.getString("SwvAddExpTraceDialog.5"); //$NON-NLS-1$
  private static final String message = Messages.getString("SwvAddExpTraceDialog.6"); //$NON-NLS-1$
  private static final String titleFormat = Messages.getString("SwvAddExpTraceDialog.7"); //$NON-NLS-1$
  private static final String traceTypeLabel = Messages.getString("SwvAddExpTraceDialog.8"); //$NON-NLS-1$
  private static final String traceTypeTip = Messages.getString("SwvAddExpTraceDialog.9"); //$NON-NLS-1$
  private static final String DIALOG_SECTION = "AddExpressionDialog"; //$NON-NLS-1$
  /**
   * Builds the title from titleFormat with two arguments, the title and the expression in
   * parentheses. A null or blank expression gives an empty second argument; "x" gives "(x)".
   */
  private static String getTitle(String title, String expression) {
    String mess;
    if ((expression != null) && (expression.trim().length() != 0)) {
      mess = '(' + expression + ')';
    } else {
      mess = new String();
    }
    return String.format(titleFormat, title, mess);
  }
  /**
   * Each field holds the position of its gadget in the array built by getDialogData and is used as
   * the index into getValues(). The value is -1 when the current layout has no such gadget.
   */
  private int expresionID;
  private int traceTypeID;

  private int accessTypeID;
  private int formatStringID;
  private int traceFlagID;

  /**
   * These values are distinct powers of two, but only one is passed at a time and the switch
   * matches it exactly, so they are never combined.
   */
  private static final int FLAG_NO_TRACE = 1;
  private static final int FLAG_NORMAL = 2;
  private static final int FLAG_TRACE_ONLY = 4;

  /**
   * Uses the full layout: expression, format, a trace checkbox with its group, and the trace and
   * access combos.
   */
  public SwvAddExpressionDialog(Shell parentShell, String title, String expression) {
    super(parentShell, getTitle(title, expression), message);
    GadgetData data[] = getDialogData(expression, FLAG_NORMAL);
    setData(data);
  }

  public SwvAddExpressionDialog(Shell parentShell, String title, String expression, boolean disableIO) {
    super(parentShell, getTitle(title, expression), message);
    // With disableIO set, only the expression and format gadgets are shown, so getTraceFlag
    // returns false and there are no trace or access gadgets.
    int flag = (disableIO) ? FLAG_NO_TRACE : FLAG_NORMAL;
    GadgetData data[] = getDialogData(expression, flag);
    setData(data);
  }

  /**
   * Uses the item's expression only in the title. The layout holds just the trace and access
   * combos, so expresionID and formatStringID are -1.
   */
  public SwvAddExpressionDialog(Shell parentShell, String title, SwvExpressionItem item) {
    super(parentShell, getTitle(title, item.getExpression()), message);
    GadgetData data[] = getDialogData(item.getExpression(), FLAG_TRACE_ONLY);
    setData(data);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    return super.createDialogArea(parent);
  }

  /**
   * Reads the selected access-type text and maps it back to its byte code. The layout must contain
   * the access combo, so accessTypeID is not -1.
   */
  public byte getAccessType() {
    String access = getValues()[accessTypeID];
    return SwvExpressionItem.mapAccessTypeNames(access);
  }

  /**
   * Builds the gadget array for one layout flag and sets the five index fields to match. An
   * unknown flag leaves data null and the index fields unchanged.
   */
  private GadgetData[] getDialogData(String expression, int flag) {
    String traceTypes[] = SwvExpressionItem.getTraceTypeNames();
    String accessTypes[] = SwvExpressionItem.getAccessTypeNames();

    String message = Messages.getString("SwvAddExpressionDialog.0"); //$NON-NLS-1$
    GadgetGroup group = new GadgetGroup(message);
    GadgetData data[] = null;

    switch (flag) {
    case FLAG_NO_TRACE: // add expression dialog, the disabled option
    {
      // The format field starts from the "expformat" preference. Saved dialog settings are applied
      // to the gadgets afterwards in loadSettings.
      String formatString = Activator.getDefault().getPreferenceStore().getString("expformat"); //$NON-NLS-1$
      data = new GadgetData[] { new GadgetCombo(SWT.BORDER, expressionLabel, expressionTip, new String[0], expression),
          new GadgetText(SWT.BORDER, formatLabel, formatTip, formatString) };
      expresionID = 0;
      formatStringID = 1;
      traceFlagID = -1;
      traceTypeID = -1;
      accessTypeID = -1;
      break;
    }
    case FLAG_NORMAL: { // add expression dialog
      String formatString = Activator.getDefault().getPreferenceStore().getString("expformat"); //$NON-NLS-1$
      data = new GadgetData[] { new GadgetCombo(SWT.BORDER, expressionLabel, expressionTip, new String[0], expression),
          new GadgetText(SWT.BORDER, formatLabel, formatTip, formatString),
          new GroupCheckbox(Messages.getString("SwvAddExpressionDialog.1"), group), group, //$NON-NLS-1$
          new GadgetCombo(SWT.BORDER, traceTypeLabel, traceTypeTip, traceTypes, traceTypes[0]),
          new GadgetCombo(SWT.BORDER, accessTypeLabel, accessTypeTip, accessTypes, accessTypes[0]), new GadgetGroup() };

      // In this layout, position 3 is the group toggled by the checkbox and position 6 is the
      // closing empty group. That puts the trace combo at 4 and the access combo at 5.
      expresionID = 0;
      formatStringID = 1;
      traceFlagID = 2;
      traceTypeID = 4;
      accessTypeID = 5;
      break;
    }
    case FLAG_TRACE_ONLY: { // for edit expression dialog
      data = new GadgetData[] { new GadgetCombo(SWT.BORDER, traceTypeLabel, traceTypeTip, traceTypes, traceTypes[0]),
          new GadgetCombo(SWT.BORDER, accessTypeLabel, accessTypeTip, accessTypes, accessTypes[0]) };
      expresionID = -1;
      formatStringID = -1;
      traceFlagID = -1;
      traceTypeID = 0;
      accessTypeID = 1;
      break;
    }
    }
    // All three layouts load from the same settings section, so values saved from one layout are
    // offered to the others.
    IDialogSettings settings = Activator.getDefault().getDialogSettings();
    loadSettings(settings.getSection(DIALOG_SECTION), data);
    return data;
  }

  public String getExpression() {
    return getValues()[expresionID];
  }

  public String getFormatString() {
    return getValues()[formatStringID];
  }

  /**
   * The trace flag is false when the layout has no checkbox, as in the FLAG_NO_TRACE and
   * FLAG_TRACE_ONLY layouts.
   */
  public boolean getTraceFlag() {
    if (traceFlagID == -1) {
      return false;
    }
    String flag = getValues()[traceFlagID];
    // Boolean.parseBoolean gives true only for "true" in any case; any other text, or null, gives
    // false.
    return Boolean.parseBoolean(flag);
  }

  /**
   * Maps the selected trace-type combo text back to its byte code through SwvExpressionItem.
   */
  public byte getTraceType() {
    String type = getValues()[traceTypeID];
    return SwvExpressionItem.mapTraceTypeNames(type);
  }

  @Override
  public int open() {
    int result = super.open();
    // Settings are stored only on OK, and the shared section is created on first use.
    if (result == OK) {
      IDialogSettings settings = Activator.getDefault().getDialogSettings();
      IDialogSettings section = settings.getSection(DIALOG_SECTION);
      if (section == null) {
        section = settings.addNewSection(DIALOG_SECTION);
      }
      GadgetData datas[] = getData();
      // Stores the values of the current layout's gadgets only, using the same section that
      // getDialogData loads from.
      storeSettings(section, datas);
    }
    return result;
  }
}
