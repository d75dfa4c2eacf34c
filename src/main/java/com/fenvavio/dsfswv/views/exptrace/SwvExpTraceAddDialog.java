/*
 * Builds the dialog for adding watch items in one of three modes: symbols checked in a sortable
 * tree of globals, a typed expression, or an access size plus an address. It also takes a
 * printf-style display format and an optional trace with type and access options. Every input
 * change is routed through the doValidate methods, which check the input against expTraceManager
 * and a trace-unit limit and then enable or disable Finish and Next. okPressed copies the widget
 * state into fields that the public getters expose after open returns, and Next sets addMore. On
 * OK, open also saves the dialog data into a settings section.
 */
package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.dialog.Messages;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpTraceManager;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;
import com.fenvavio.dsfswv.views.exptrace.variables.SwvGlobalVariableContentProvider;
import com.fenvavio.dsfswv.views.exptrace.variables.SwvGlobalVariablesLabelProvider;
import com.fenvavio.dsfswv.views.exptrace.variables.SwvSimpleIVariable;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This is the add watch item dialog.
 */
public class SwvExpTraceAddDialog extends GadgetDialog {
	/**
	 * Default prompt, restored by the validators whenever no warning or error applies.
	 */
	private static final String message = Messages.getString("SwvAddExpTraceDialog.6");
	/**
	 * Settings section name.
	 */
	private static final String DIALOG_SECTION = "AddExpressionDialog";

	/**
	 * Radio and label texts for the three entry modes, the size label and the trace checkbox.
	 */
	private static final String symbolsButtonText = Messages.getString("SwvExpTraceAddDialog.0");  //$NON-NLS-1$
	private static final String expressionButtonText = Messages.getString("SwvExpTraceAddDialog.1");  //$NON-NLS-1$
	private static final String addressButtonText = Messages.getString("SwvExpTraceAddDialog.2");  //$NON-NLS-1$
	private static final String sizeLabelText = Messages.getString("SwvExpTraceAddDialog.3");  //$NON-NLS-1$
	private static final String traceButtonText = Messages.getString("SwvExpTraceAddDialog.4");  //$NON-NLS-1$

	/**
	 * Index into the GadgetDialog values used by getExpression; nothing in this class assigns it,
	 * so it keeps its default of 0.
	 */
	private int expresionID;
	/**
	 * Index into the GadgetDialog values read by getTraceFlag; -1 means no trace flag.
	 */
	private int traceFlagID;

	/**
	 * Starts true so the first expression check can enable Finish and Next; doValidateFormat
	 * overwrites it on each format edit.
	 */
	private boolean validFormat = true;
	private boolean validExpression;
	/**
	 * Defaults 'V' and 'R' match the Value and Read checkboxes that createDialogArea pre-checks;
	 * okPressed recomputes both.
	 */
	private byte traceType = 'V';
	private byte traceAccess = 'R';

	/**
	 * Parallel to sizeComboItems: each entry is the byte count for the same index, e.g. "16 bits"
	 * at index 1 gives 2.
	 */
	private static String[] sizeComboItems = new String[]{"8 bits", "16 bits", "32 bits"};
	private static int[] sizeComboItemSizes = new int[]{1, 2, 4};
	/**
	 * Both arrays come from FormatType in ordinal order, so a combo index selects the same format
	 * in each.
	 */
	private static String[] formatComboItemsStrings = FormatType.formatToArray();
	private static String[] formatComboItems = FormatType.descAndFormatToArray();

	private Text expressionText;
	private Text addressText;
	private Combo sizeCombo;
	private Button globalsButton;
	private Button expressionButton;
	private Button addressButton;
	private Button traceButton;
	/**
	 * Count of symbols currently checked in the tree; a zero count makes the Symbol mode invalid.
	 */
	private int globalsChecked;
	/**
	 * Qualified names of the checked symbols, read back by the check-state provider.
	 */
	private Set<String> checkedGlobals = new HashSet<String>();
	private boolean enableTrace;
	private String formatString;

	Combo formatCombo;

	Button typeValueButton;
	Button typePCButton;
	Button typeAddressButton;
	Button readButton;
	Button writeButton;
	CheckboxTreeViewer globalsTreeViewer;
	// Support multi-stage "next" to allow multiple items to be entered at the one time
	private boolean addMore = false;

	protected IStructuredContentProvider contentProvider;
	protected Object inputElement;
	protected ILabelProvider labelProvider;
		/**
		 * Looks up existing items and validates expressions for the doValidate methods and
		 * validateSymbol.
		 */
		SwvExpTraceManager expTraceManager;
	/**
	 * Null until okPressed fills it for the selected mode.
	 */
	private String[] result = null;
	/**
	 * Number of trace units already in use, compared against SwvExpressionItem.MAX_UNITS when
	 * trace is enabled.
	 */
	private int traceCount;
	private String initialExpression;
	/**
	 * Input for the symbol tree, set once in createDialogArea.
	 */
	private SwvSimpleIVariable[] globalsList;

	public static final int ASC = 1;

	/**
	 * Constructs a new dialog.
	 *
	 * @param shell The dialog's parent shell.
	 * @param title The dialog's title string.
	 */
	public SwvExpTraceAddDialog(Shell shell, String title, String expression,
								Object inputElement,
								IStructuredContentProvider contentProvider,
								ILabelProvider labelProvider, SwvExpTraceManager expTraceManager, int traceCount,
							SwvSimpleIVariable[] globalsList)
	{
		// The GadgetDialog gets an empty gadget array, so every control on this dialog is built in
		// createDialogArea.
		super(shell, title, message);
		setData(getDialogData(expression, 0));
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		this.inputElement = inputElement;
		this.expTraceManager = expTraceManager;
		this.traceCount = traceCount;
		this.initialExpression = expression;
		this.globalsChecked = 0;
		this.globalsList = globalsList;
	}

	/**
	 * Creates a button under comp and applies its text, tooltip and enabled state; a null
	 * layoutData or listener is skipped.
	 */
	private Button buildButton(Composite comp, int style, String btnText, String toolTipText,
							   Object layoutData, boolean enabled, SelectionListener listener)
	{
		Button button = new Button(comp, style);
		button.setText(btnText);
		button.setToolTipText(toolTipText);
		if(layoutData != null)
		{
			button.setLayoutData(layoutData);
		}
		button.setEnabled(enabled);
		if(listener != null)
		{
			button.addSelectionListener(listener);
		}
		return button;
	}

	/**
	 * Finish and Next both end in okPressed and differ only in addMore, which getAddMore exposes.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if(org.eclipse.jface.dialogs.IDialogConstants.NEXT_ID == buttonId)
		{
			addMore = true;
			okPressed();
		} else if(IDialogConstants.FINISH_ID == buttonId)
		{
			addMore = false;
			okPressed();
		} else if(IDialogConstants.CANCEL_ID == buttonId)
		{
			cancelPressed();
		}
	}

	/**
	 * Maps the Read and Write checkboxes to an access code: both give 'B', Read alone gives 'R',
	 * Write alone gives 'W'. doReadWriteCheckBoxListener keeps at least one checked.
	 */
	private void calculateAccess()
	{
		if(readButton.getSelection() && writeButton.getSelection())
			traceAccess = 'B';
		else if(readButton.getSelection()) traceAccess = 'R';
		else traceAccess = 'W';
	}

	/**
	 * Maps the three type checkboxes to a code. Value+PC gives 'C', Value+Address gives 'D', PC
	 * alone gives 'P', Address alone gives 'A', and Value alone gives 'V'. PC is tested first, so
	 * it wins if both PC and Address were set.
	 */
	private void calculateTraceType()
	{
		if(typeValueButton.getSelection())
		{
			if(typePCButton.getSelection()) traceType = 'C';
			else if(typeAddressButton.getSelection()) traceType = 'D';
			else traceType = 'V';
		} else
		{
			if(typePCButton.getSelection()) traceType = 'P';
			else if(typeAddressButton.getSelection()) traceType = 'A';
			else traceType = 'V';
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Add finish, next and cancel buttons
		createButton(parent, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL, true);
		// Next is not the default button, so Enter triggers Finish.
		createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// Runs here rather than in createDialogArea because validation enables the Finish and Next
		// buttons, which exist only after they are created above.
		doRadioButtonSelection(null);
		doTraceButtonSelection();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Four-column grid: a radio or label in column one, its input spanning the other three.
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		dialogArea.setLayout(new GridLayout(4, false));

		// The listeners are attached after each widget's initial text is set, so no validation
		// runs before the buttons exist.
		Listener radioListener = new Listener() {
			public void handleEvent(Event event)
			{
				doRadioButtonSelection(event);
			}
		};
		Listener traceButtonListener = new Listener() {
			public void handleEvent(Event event)
			{
				doTraceButtonSelection();
			}
		};
		ModifyListener expressionListener = new ModifyListener() {
			public void modifyText(ModifyEvent event)
			{
				doExpressionTextModify();
			}
		};
		ModifyListener addressListener = new ModifyListener() {
			public void modifyText(ModifyEvent event)
			{
				doAddressTextModify();
			}
		};
		SelectionListener globalsSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}

			public void widgetSelected(SelectionEvent event)
			{
				doGlobalsTreeSelection(event);
			}
		};
		// Type checkbox selection listener
		SelectionListener typeSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				///Not used
			}

			public void widgetSelected(SelectionEvent e)
			{
				doTypeCheckBoxListener(e);
			}
		};
		SelectionListener rwSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				///Not used
			}

			public void widgetSelected(SelectionEvent e)
			{
				doReadWriteCheckBoxListener(e);
			}
		};
		// Add "Symbol" radio button
		globalsButton = new Button(dialogArea, SWT.RADIO);
		globalsButton.setText(symbolsButtonText);
		globalsButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The Symbol radio's tree spans the remaining three columns.
		globalsButton.addListener(SWT.Selection, radioListener);
		{
			Composite globalsComposite = new Composite(dialogArea, SWT.FILL);
			// A checkbox tree viewer; checking an item fires a tree selection event with detail
			// SWT.CHECK, which doGlobalsTreeSelection tells apart from a plain row selection.
			globalsTreeViewer = new CheckboxTreeViewer(globalsComposite, SWT.FULL_SELECTION | SWT.BORDER);
			globalsTreeViewer.getTree().addSelectionListener(globalsSelectionListener);

			globalsTreeViewer.setContentProvider(new SwvGlobalVariableContentProvider());
			globalsTreeViewer.setLabelProvider(new SwvGlobalVariablesLabelProvider());
			// With no comparer, the viewer matches elements by their own equals and hashCode.
			globalsTreeViewer.setComparer(null);

			// Reports the symbols the user has checked, by qualified name, so a refresh (e.g. a
			// header click that sorts) keeps the checks. None is grayed. Checks come from user
			// clicks, which are counted in globalsChecked.
			globalsTreeViewer.setCheckStateProvider(new ICheckStateProvider() {
				@Override
				public boolean isGrayed(Object element)
				{
					return false;
				}

				@Override
				public boolean isChecked(Object element)
				{
					return checkedGlobals.contains(((SwvSimpleIVariable)element).getQualifiedName());
				}
			});

			GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1);
			// Sized to show about seven rows.
			layoutData.heightHint = 7 * globalsTreeViewer.getTree().getItemHeight();

			final Tree tree = globalsTreeViewer.getTree();
			tree.setHeaderVisible(true);

			TreeColumnLayout layout = new TreeColumnLayout();
			globalsComposite.setLayout(layout);
			globalsComposite.setLayoutData(layoutData);

			// Column indexes come from GlobalTreeColumns ordinals, so NAME is column 0 and TYPE is
			// column 1.
			final TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE, GlobalTreeColumns.NAME.ordinal());
			nameColumn.setText("Name");

			// Name sort ignores case; colName is kept to turn on ascending name order once input
			// is set.
			final ColumnViewerSorter colName = new ColumnViewerSorter(globalsTreeViewer, nameColumn) {

				protected int doCompare(Viewer viewer, Object e1, Object e2)
				{
					SwvSimpleIVariable item1 = (SwvSimpleIVariable)e1;
					SwvSimpleIVariable item2 = (SwvSimpleIVariable)e2;
					return item1.getName().compareToIgnoreCase(item2.getName());
				}
			};

			// Name takes two of five width shares and Type takes three.
			layout.setColumnData(nameColumn, new ColumnWeightData(2));

			// Type column
			final TreeColumn typeColumn = new TreeColumn(tree, SWT.NONE, GlobalTreeColumns.TYPE.ordinal());
			typeColumn.setText("Type");

			layout.setColumnData(typeColumn, new ColumnWeightData(3));

			new ColumnViewerSorter(globalsTreeViewer, typeColumn) {

				protected int doCompare(Viewer viewer, Object e1, Object e2)
				{
					SwvSimpleIVariable item1 = (SwvSimpleIVariable)e1;
					SwvSimpleIVariable item2 = (SwvSimpleIVariable)e2;
					return item1.getTypeString().compareToIgnoreCase(item2.getTypeString());
				}
			};

			// Setting the input before the sorter means the first sort runs over the loaded
			// symbols.
			globalsTreeViewer.setInput(globalsList);
			// The first call makes this sorter the viewer's comparator, with the name column
			// marked as sorted.
			colName.setSorter(colName, ColumnViewerSorter.ASC);
		}

		// Add "Expression" radio button
		expressionButton = new Button(dialogArea, SWT.RADIO);
		expressionButton.setText(expressionButtonText);
		expressionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		expressionButton.addListener(SWT.Selection, radioListener);
		// Add expression box
		expressionText = new Text(dialogArea, SWT.BORDER);
		// An initial expression pre-selects Expression mode.
		if(initialExpression != null && !initialExpression.isEmpty())
		{
			expressionText.setText(initialExpression);
			expressionButton.setSelection(true);
		}

		expressionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		expressionText.addModifyListener(expressionListener);
		// Add address button
		addressButton = new Button(dialogArea, SWT.RADIO);
		addressButton.setText(addressButtonText);
		addressButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		addressButton.addListener(SWT.Selection, radioListener);
		// Add address box
		addressText = new Text(dialogArea, SWT.BORDER);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addressText.addModifyListener(addressListener);
		// Add size label
		Label sizeLabel = new Label(dialogArea, SWT.NONE);
		sizeLabel.setText("   " + sizeLabelText);
		sizeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// Add size combo
		sizeCombo = new Combo(dialogArea, SWT.READ_ONLY);
		sizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Defaults to index 2, "32 bits", which gives a size of 4 in okPressed.
		sizeCombo.setItems(sizeComboItems);
		sizeCombo.select(2);
		// Format

		String formatToolTipText = "Choose a format or enter your own.";

		Label formatLabel = new Label(dialogArea, SWT.NONE);
		formatLabel.setText("Format:");
		formatLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		formatLabel.setToolTipText(formatToolTipText);

		// Editable so that a custom format string can be typed, and not only chosen from the list.
		formatCombo = new Combo(dialogArea, SWT.DROP_DOWN);
		formatCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		// The list shows "description - format" entries, e.g. "Decimal integer - %d".
		formatCombo.setItems(formatComboItems);
		// Starts on the HEX entry, and the text is set to the bare "0x%08x" so it matches what the
		// selection listener writes.
		formatCombo.select(FormatType.HEX.ordinal());
		formatCombo.setText(FormatType.HEX.format());

		formatCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt)
			{
				Combo c = (Combo)evt.getSource();
				int idx = c.getSelectionIndex();
				if(idx >= 0)
				{
					// Replaces the shown "description - format" text with the bare format at the
					// same index; the modify listener then validates it.
					String strFormat = formatComboItemsStrings[c.getSelectionIndex()];
					c.setText(strFormat);
				}
			}
		});

		// Every text change, whether typed or written by the listener above, is revalidated.
		formatCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt)
			{
				doValidateFormat();
			}
		});

		formatCombo.setToolTipText(formatToolTipText);

		// Trace enable
		traceButton = new Button(dialogArea, SWT.CHECK);
		traceButton.setText(traceButtonText);
		traceButton.setToolTipText("Enable trace on selected watched data item(s)");
		traceButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		traceButton.addListener(SWT.Selection, traceButtonListener);
		Group group = new Group(dialogArea, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		group.setLayout(new GridLayout(4, false));
		// Value, PC and Address select what each trace record contains; doTypeCheckBoxListener
		// enforces their mutual rules.
		typeValueButton = buildButton(group, SWT.CHECK, "Value", "Include value of variable in trace",
				new GridData(SWT.LEFT, SWT.CENTER, false, false), true, typeSelectionListener);
		// Value and Read start checked, matching the traceType and traceAccess defaults.
		typeValueButton.setSelection(true);
		typePCButton = buildButton(group, SWT.CHECK, "PC", "Include PC in trace (can not be selected at the same time as Address)",
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1), true, typeSelectionListener);
		typeAddressButton = buildButton(group, SWT.CHECK, "Address", "Include address in trace (can not be selected at the same time as PC)",
				new GridData(SWT.LEFT, SWT.CENTER, false, false), true, typeSelectionListener);
		readButton = buildButton(group, SWT.CHECK, "Read", "Include reads in trace view",
				null, true, rwSelectionListener);
		readButton.setSelection(true);
		writeButton = buildButton(group, SWT.CHECK, "Write", "Include writes in trace view",
				null, true, rwSelectionListener);

		// Exactly one radio is selected: Expression if an initial expression was given, Symbol
		// otherwise.
		if(initialExpression != null && !initialExpression.isEmpty())
		{
			expressionButton.setSelection(true);
		} else
		{
			globalsButton.setSelection(true);
		}
		return dialogArea;
	}

	private void doAddressTextModify()
	{
		doValidateExpression(addressText.getText());
	}

	private void doExpressionTextModify()
	{
		doValidateExpression(expressionText.getText());
	}

	/**
	 * Handles both checkbox toggles and plain row selection in the symbol tree.
	 */
	private void doGlobalsTreeSelection(SelectionEvent event)
	{
		TreeItem item = (TreeItem)event.item;
		if(item != null)
		{
			Object data = item.getData();
			if(data instanceof SwvSimpleIVariable)
			{
				final SwvSimpleIVariable sw = (SwvSimpleIVariable)item.getData();
				if(event.detail == SWT.CHECK)
				{
					// Counts the toggle before checking the symbol. If a newly checked symbol is
					// rejected, the item is unchecked and the count is decremented again: a count
					// of 2 goes to 3 and back to 2.
					globalsChecked += (item.getChecked() ? 1 : -1);
					if(item.getChecked())
					{
						// Reject symbols that are already in use or invalid
						if(validateSymbol(sw.getQualifiedName()))
						{
						} else
						{
							// A rejected symbol leaves checkedGlobals and the button state
							// unchanged; validateSymbol has already shown the warning.
							item.setChecked(false);
							--globalsChecked;
							return;
						}
					} else
					{
						// Unchecking clears any earlier per-symbol warning.
						setMessage(message);
					}
					// Keeps the set in step with the tree so that the check-state provider
					// restores checks after a re-sort.
					if(item.getChecked()) checkedGlobals.add(sw.getQualifiedName());
					else checkedGlobals.remove(sw.getQualifiedName());
					// Recomputes the trace-limit check and the Finish/Next state from the new
					// count.
					doValidateGlobals();
				} else if(event.detail == 0)
				{
					// A plain row selection validates only to show an "In use" or invalid warning,
					// and changes no state.
					validateSymbol(sw.getQualifiedName());
				}
			}
		}
	}

	/**
	 * Enables only the input of the selected mode; the size combo belongs to Address mode.
	 */
	private void doRadioButtonSelection(Event event)
	{
		globalsTreeViewer.getTree().setEnabled(globalsButton.getSelection());
		expressionText.setEnabled(expressionButton.getSelection());
		addressText.setEnabled(addressButton.getSelection());
		sizeCombo.setEnabled(addressButton.getSelection());

		// A null event comes from createButtonsForButtonBar; validation is then left to
		// doTraceButtonSelection.
		if(event == null)
		{
			// Call from createButtonsForButtonBar
			return;
		}
		// Validate if newly selected
		if(event.widget == expressionButton)
		{
			doValidateExpression(expressionText.getText());
		} else if(event.widget == addressButton)
		{
			doValidateExpression(addressText.getText());
		} else
		{
			// Do symbol validation
			doValidateGlobals();
		}
	}

	private void doReadWriteCheckBoxListener(SelectionEvent s)
	{
		// Read and Write cannot both be off: unchecking one while the other is off re-checks the
		// other, e.g. unchecking Read with Write off turns Write on.
		if(!readButton.getSelection() && !writeButton.getSelection())
		{
			// Both can't be deselected
			if(s.getSource() == readButton)
			{
				writeButton.setSelection(true);
			} else if(s.getSource() == writeButton)
			{
				readButton.setSelection(true);
			} else
				Assert.isLegal(false, "Unknown checkbox fired doReadWriteCheckBoxListener");
		}
	}

	// Trace button listener
	private void doTraceButtonSelection()
	{
		// Enabling trace can push the count over the unit limit, so the current mode is
		// revalidated.
		if(globalsButton.getSelection())
		{
			doValidateGlobals();
		} else if(expressionButton.getSelection())
		{
			doValidateExpression(expressionText.getText());
		} else
		{
			doValidateExpression(addressText.getText());
		}
		// The five trace option checkboxes are usable only while trace is enabled.
		boolean enabled = traceButton.getSelection();
		if(enabled)
		{
			typeValueButton.setEnabled(true);
			typePCButton.setEnabled(true);
			typeAddressButton.setEnabled(true);
			readButton.setEnabled(true);
			writeButton.setEnabled(true);
		} else
		{
			typeValueButton.setEnabled(false);
			typePCButton.setEnabled(false);
			typeAddressButton.setEnabled(false);
			readButton.setEnabled(false);
			writeButton.setEnabled(false);
		}
	}

	/**
	 * Keeps PC and Address mutually exclusive: checking either one unchecks the other.
	 */
	private void doTypeCheckBoxListener(SelectionEvent s)
	{
		if(s.getSource() == typePCButton)
		{
			// If set, unset address
			toggleCheckBoxes(typePCButton, typeAddressButton);
		} else if(s.getSource() == typeAddressButton)
		{
			// If set, unset PC
			toggleCheckBoxes(typeAddressButton, typePCButton);
		}
		// If all three are off, the next one in the cycle Value→PC→Address→Value is checked. For
		// example, unchecking Value when it is the only one checked selects PC, giving trace type
		// 'P'.
		if(!typeValueButton.getSelection() && !typePCButton.getSelection() && !typeAddressButton.getSelection())
		{
			// If all are unset, select another one
			if(s.getSource() == typeValueButton)
			{
				typePCButton.setSelection(true);
			} else if(s.getSource() == typePCButton)
			{
				typeAddressButton.setSelection(true);
			} else if(s.getSource() == typeAddressButton)
			{
				typeValueButton.setSelection(true);
			} else
				Assert.isLegal(false, "Unknown checkbox fired doTypeCheckBoxListener");
		}
	}

	/**
	 * Validates one expression or address string and sets validExpression and the Finish/Next
	 * state.
	 */
	private void doValidateExpression(String expr)
	{
		// Empty input shows the plain prompt instead of an error, but still disables Finish and
		// Next.
		if(expr.isEmpty())
		{
			setErrorMessage(null);
			setMessage(message);
			getButton(IDialogConstants.FINISH_ID).setEnabled(false);
			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			validExpression = false;
			return;
		}

		// One expression adds one unit, so it fails when traceCount + 1 would exceed MAX_UNITS,
		// which is the same as traceCount >= MAX_UNITS.
		if(traceButton.getSelection() && traceCount >= SwvExpressionItem.MAX_UNITS)
		{
			setErrorMessage(Messages.getString("SwvExpTraceAddDialog.5"));
			getButton(IDialogConstants.FINISH_ID).setEnabled(false);
			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			validExpression = false;
			return;
		}
		try
		{
			// Any exception thrown here means the expression was rejected.
			expTraceManager.validateExpression(expr);
			setErrorMessage(null);
			validExpression = true;
			// Runs the format check now that the expression is valid, so both flags decide the
			// buttons.
			doValidateFormat();
			getButton(IDialogConstants.FINISH_ID).setEnabled(validFormat);
			getButton(IDialogConstants.NEXT_ID).setEnabled(validFormat);
		} catch(Exception e)
		{
			// A debugger exception's detail message is shown as the error. Any other exception is
			// only reported, and the flags and buttons keep their prior state.
			if(e instanceof MI2CDIException)
			{
				final MI2CDIException mie = (MI2CDIException)e;
				setErrorMessage(mie.getDetailMessage());
				validExpression = false;
				getButton(IDialogConstants.FINISH_ID).setEnabled(false);
				getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			} else
			{
				Activator.getDefault().reportException(e);
			}
		}
	}

	/**
	 * Checks the combo text with SwvExpressionItem.validateFormatString and then enables Finish
	 * and Next only if both the expression and the format are valid.
	 */
	private void doValidateFormat()
	{
		boolean valid = SwvExpressionItem.validateFormatString(formatCombo.getText());
		if(valid)
		{
			setErrorMessage(null);
			setMessage(message);
		} else
		{
			setErrorMessage("Invalid format entered");
		}
		validFormat = valid;
		getButton(IDialogConstants.FINISH_ID).setEnabled(validExpression && validFormat);
		getButton(IDialogConstants.NEXT_ID).setEnabled(validExpression && validFormat);
	}

	/**
	 * Validates Symbol mode from the checked count and the current trace units.
	 */
	private void doValidateGlobals()
	{

		if(traceButton.getSelection())
		{
			// Each checked symbol uses one unit, so the total must not exceed MAX_UNITS. For
			// example, with MAX_UNITS at 4 and traceCount at 3, checking two symbols gives 5 and
			// is rejected.
			if(globalsChecked + traceCount > SwvExpressionItem.MAX_UNITS)
			{
				setErrorMessage(Messages.getString("SwvExpTraceAddDialog.5"));
				validExpression = false;
				getButton(IDialogConstants.FINISH_ID).setEnabled(false);
				getButton(IDialogConstants.NEXT_ID).setEnabled(false);
				return;
			}
		}
		setErrorMessage(null);
		setMessage(message);
		// At least one checked symbol is required.
		validExpression = (globalsChecked != 0);
		getButton(IDialogConstants.FINISH_ID).setEnabled(validExpression && validFormat);
		getButton(IDialogConstants.NEXT_ID).setEnabled(validExpression && validFormat);
	}

	/**
	 * Access code computed by calculateAccess in okPressed.
	 */
	public byte getAccessType()
	{
		return traceAccess;
	}

	/**
	 * True when the dialog was closed with Next.
	 */
	public boolean getAddMore()
	{
		return addMore;
	}

	/**
	 * Ignores both arguments and returns an empty array.
	 */
	private GadgetData[] getDialogData(String expression, int flag)
	{
		return new GadgetData[0];
	}

	/**
	 * Reads the GadgetDialog value at expresionID.
	 */
	public String getExpression()
	{
		return super.getValues()[expresionID];
	}

	/**
	 * Combo text captured in okPressed; null before OK.
	 */
	protected String getFormatString()
	{
		return formatString;
	}

	/**
	 * Each entry is one item to add: qualified symbol names, a single expression, or a single
	 * "size@address" string.
	 */
	protected String[] getResult()
	{
		return result;
	}

	/**
	 * Trace checkbox state captured in okPressed.
	 */
	protected boolean getTraceEnable()
	{
		return enableTrace;
	}

	/**
	 * Returns false when traceFlagID is -1. Otherwise it parses the stored value, so only "true"
	 * in any letter case gives true.
	 */
	public boolean getTraceFlag()
	{
		final boolean trace;
		if(traceFlagID == -1)
		{
			trace = false;
		} else
		{
			trace = Boolean.parseBoolean(super.getValues()[traceFlagID]);
		}
		return trace;
	}

	/**
	 * Trace type code computed by calculateTraceType in okPressed.
	 */
	public byte getTraceType()
	{
		return traceType;
	}

	/**
	 * Snapshots all widget state before super.okPressed closes the dialog and disposes the
	 * widgets.
	 */
	protected void okPressed()
	{
		if(globalsButton.getSelection())
		{
			List<String> strings = new LinkedList<String>();
			// Takes every checked element from the viewer, in tree order.
			Object[] watches = globalsTreeViewer.getCheckedElements();
			for(Object var : watches)
			{
				strings.add(((SwvSimpleIVariable)var).getQualifiedName());
			}
			result = strings.toArray(new String[strings.size()]);
		} else if(expressionButton.getSelection())
		{
			result = new String[]{expressionText.getText()};
		} else
		{
			// Combines the byte size and the address text, e.g. "16 bits" with address text
			// "0x100" gives "2@0x100".
			result = new String[]{"" + sizeComboItemSizes[sizeCombo.getSelectionIndex()]
					+ "@" + addressText.getText()};
		}
		enableTrace = traceButton.getSelection();
		formatString = formatCombo.getText();
		// The type and access codes are computed from the checkboxes now, while they still exist.
		calculateTraceType();
		calculateAccess();
		super.okPressed();
	}

	public int open()
	{
		// Blocks until the dialog closes.
		int result = super.open();
		if(result == OK)
		{
			// Store dialog settings on success
			IDialogSettings dialogSettings =
					Activator.getDefault().getDialogSettings();
			// Reuses the dialog's settings section and creates it on the first save.
			IDialogSettings section = dialogSettings.getSection(DIALOG_SECTION);
			if(section == null)
			{
				section = dialogSettings.addNewSection(DIALOG_SECTION);
			}
			storeSettings(section, getData());
		}
		return result;
	}

	/**
	 * Unchecks button2 only when button1 is checked; otherwise nothing changes.
	 */
	private void toggleCheckBoxes(Button button1, Button button2)
	{
		if(button1.getSelection())
		{
			// If set, unset the other one
			button2.setSelection(false);
		}
	}

	/**
	 * Returns true if the symbol is not already watched and the manager accepts it as an
	 * expression, and shows a warning otherwise.
	 */
	private boolean validateSymbol(String symbol)
	{
		// An existing item with this name means the symbol is already in use.
		if(expTraceManager.findExpTraceItem(symbol) != null)
		{
			setMessage("Symbol " + symbol + ": In use", IMessageProvider.WARNING);
			return false;
		} else
		{
			try
			{
				expTraceManager.validateExpression(symbol);
				setMessage(message);
			} catch(Exception e)
			{
				// A debugger exception's detail message becomes the warning; any other exception
				// is reported. Either way the symbol is rejected.
				if(e instanceof MI2CDIException)
				{
					final MI2CDIException mie = (MI2CDIException)e;
					setMessage("Symbol " + symbol + ": "
							+ mie.getDetailMessage(), IMessageProvider.WARNING);
				} else
				{
					Activator.getDefault().reportException(e);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Column order of the symbol tree; the ordinals are used as column indexes.
	 */
	public enum GlobalTreeColumns
	{
		NAME,
		TYPE
	}


	/**
	 * Comparator bound to one tree column. Clicking its header cycles the sort between ascending,
	 * descending and none, and subclasses supply the comparison.
	 */
	abstract static class ColumnViewerSorter extends ViewerComparator
	{
		public static final int ASC = 1;
		public static final int NONE = 0;
		public static final int DESC = -1;

		/**
		 * 1, -1 or 0; compare multiplies by this, so 0 makes every pair compare equal.
		 */
		private int direction = 0;

		private TreeColumn column;
		private ColumnViewer viewer;

		public ColumnViewerSorter(ColumnViewer viewer, TreeColumn column)
		{
			this.column = column;
			this.viewer = viewer;
			this.column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					// A click on a column whose sorter is not the active one, or when no
					// comparator is set, starts that column ascending.
					if(viewer.getComparator() != null)
					{
						// The active column moves from ASC to DESC, and from DESC to NONE.
						if(viewer.getComparator() == ColumnViewerSorter.this)
						{
							int tdirection = direction;

							if(tdirection == ASC)
							{
								setSorter(ColumnViewerSorter.this, DESC);
							} else if(tdirection == DESC)
							{
								setSorter(ColumnViewerSorter.this, NONE);
							}
						} else
						{
							setSorter(ColumnViewerSorter.this, ASC);
						}
					} else
					{
						setSorter(ColumnViewerSorter.this, ASC);
					}
				}
			});
		}

		/**
		 * NONE removes the comparator and the header sort indicator, leaving the content order.
		 * The stored direction is not reset, but with no comparator the next click starts again at
		 * ASC.
		 */
		public void setSorter(ColumnViewerSorter sorter, int direction)
		{
			if(direction == NONE)
			{
				column.getParent().setSortColumn(null);
				column.getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else
			{
				// The sort indicator is SWT.DOWN for ascending and SWT.UP for descending.
				column.getParent().setSortColumn(column);
				sorter.direction = direction;

				if(direction == ASC)
				{
					column.getParent().setSortDirection(SWT.DOWN);
				} else
				{
					column.getParent().setSortDirection(SWT.UP);
				}

				// setComparator does nothing for the comparator that is already set, so a change
				// of direction needs an explicit refresh.
				if(viewer.getComparator() == sorter)
				{
					viewer.refresh();
				} else
				{
					viewer.setComparator(sorter);
				}
			}
		}

		/**
		 * Scales the subclass result by the direction: "alpha" before "Beta" in ascending order
		 * becomes "Beta" before "alpha" in descending order.
		 */
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			return sign() * doCompare(viewer, e1, e2);
		}

		private int sign()
		{
			return direction;
		}


		protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
	}

	/**
	 * Preset display formats; the ordinal order gives the index of each entry in both combo
	 * arrays.
	 */
	private enum FormatType
	{
		CHAR("Character", "%c"),
		DECIMAL("Decimal integer", "%d"),
		HEX("Hexadecimal unsigned  integer", "0x%08x"),
		OCTAL("Octal unsigned ", "%o"),
		FLOAT("Floating point decimal ", "%f"),
		FLOAT2DP("Floating point decimal to 2 d.p.", "%.2f"),
		HEXFLOAT("Hexadecimal floating-point number", "%a"),
		SCIENTIFIC("Scientific notation", "%e"),
		FLOATSHORTEST("Float - shortest of %e or %f", "%g");

		/**
		 * Caches values() so the two array builders share one ordering.
		 */
		private static final FormatType formats[] = values();

		private final String description;
		private final String format;

		FormatType(String description, String format)
		{
			this.description = description;
			this.format = format;
		}

		public String format()
		{
			return format;
		}

		/**
		 * Builds the combo item texts, e.g. "Character - %c".
		 */
		public static String[] descAndFormatToArray()
		{
			String[] descriptions = new String[formats.length];
			int pos = 0;
			for(FormatType format : formats)
			{
				descriptions[pos++] = format.description + " - " + format.format;
			}

			return descriptions;

		}

		/**
		 * Builds the bare format strings, aligned by index with descAndFormatToArray.
		 */
		public static String[] formatToArray()
		{
			String[] formatStrings = new String[formats.length];
			int pos = 0;
			for(FormatType format : formats)
			{
				formatStrings[pos++] = format.format;
			}

			return formatStrings;
		}
	}
}
