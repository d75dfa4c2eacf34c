/*
 * Keeps the expression trace items for one target and saves them per project. Items enter the list
 * through the create methods, which build each one against the shared target and viewer. They
 * leave through the delete methods, which remove an item's trace before disposing of it. saveState
 * writes each item as an XML child of a SwvTraceManager root in a file in the project's scope
 * location. restoreState reads that file back and checks each expression with validateExpression
 * first; if some fail while the target runs, it offers to suspend the target and retry them.
 */
package com.fenvavio.dsfswv.views.exptrace.item;

import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.views.dialog.SwvAddExpressionDialog;
import com.fenvavio.utils.dialogs.DisplayTextDialog;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.cdi.MI2CDIException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Stores all the details of the real time expression trace items
 */
public class SwvExpTraceManager
{
    /**
     * Items in creation order; saveState writes them in this order, and the delete methods loop
     * over array copies of it because deletion removes entries.
     */
    private ArrayList<SwvExpressionItem> expressionItems;
    /**
     * Target shared by every item built here and checked by validateExpression for its running
     * state.
     */
    AbstractSwvTarget target;

    /**
     * saveState and restoreState both resolve this name against the project scope location, so
     * they read and write the same file.
     */
    private static final String PREF_FILENAME = "crtTraceVariables.xml";

    /** constant (XML tag) to identify the trace preference file */
    private static final String TAG_TRACEMANAGER = "SwvTraceManager";

    /**
     * Constructor.
     */
    public SwvExpTraceManager(final AbstractSwvTarget target)
    {
        this.target = target;
        expressionItems = new ArrayList<SwvExpressionItem>();
    }

    /**
     * Create a new watch item
     * 
     * @param traceView the viewer showing the item
     * @param expr the expression to watch
     * @param format the display format
     * @return the created item
     * @throws Exception
     */
    public SwvExpressionItem createExpressionItem(final ColumnViewer traceView, final String expr, final String format)
                    throws Exception
    {
        // The item is added only after construction succeeds, so a constructor exception leaves
        // the list unchanged.
        SwvExpressionItem item = new SwvExpressionItem(traceView, target, expr, format);
        expressionItems.add(item);
        return item;
    }

    public void createExpressionItems(final ColumnViewer traceView, final SwvAddExpressionDialog dialog)
                    throws Exception
    {
        String expr = dialog.getExpression();
        String format = dialog.getFormatString();
        SwvExpressionItem item = new SwvExpressionItem(traceView, target, expr, format);
        // The trace is attached before the item joins the list; if addTrace throws, the new item
        // is never stored.
        if (dialog.getTraceFlag()) {
            item.addTrace(dialog.getTraceType(), dialog.getAccessType());
        }
        expressionItems.add(item);
    }
    
    public void createExpressionItems(final ColumnViewer traceView, SwvExpressionItem item, final SwvAddExpressionDialog dialog)
            throws Exception
    {
        // Only attaches a trace to an existing item; the item is not added to the list again.
        item.addTrace(dialog.getTraceType(), dialog.getAccessType());
    }


    public void deleteAllExpressionItems()
    {
        // Looping over a copy lets deleteExpressionItem remove entries from the list without
        // disturbing this loop.
        SwvExpressionItem[] items = getExpressionItems();

        for (int i = 0; i < items.length; i++) {
            deleteExpressionItem(items[i]);
        }
    }

    public void deleteExpressionItem(final String expr) throws Exception
    {
        // A null expression is rejected with an exception rather than matching nothing.
        if (expr == null) {
            throw new Exception(Messages.getString("SwvExpTraceManager.2")); //$NON-NLS-1$
        }

        SwvExpressionItem[] items = getExpressionItems();
        // Every item with an equal expression is deleted, not just the first; if none is equal,
        // nothing changes.
        for (int i = 0; i < items.length; i++) {
            SwvExpressionItem item = items[i];
            if (expr.equals(item.getExpression())) {
                deleteExpressionItem(item);
            }
        }
    }

    /**
     * Remove the specified watch item.
     * 
     * @param item the watch item to be removed
     */
    public void deleteExpressionItem(final SwvExpressionItem item)
    {
        // A null item is ignored. The trace is removed first, then the item leaves the list and is
        // disposed of last.
        if (item != null) {
            item.removeTrace();
            expressionItems.remove(item);
            item.dispose();
        }
    }

    /**
     * Find the item using the given watch unit.
     * 
     * @param watchUnit the watch unit to look for
     * @return the matching item, or null if none
     */
    public SwvExpressionItem findExpTraceItem(final int watchUnit)
    {
        // Linear scan that returns the first match, so with duplicate watch units the earliest
        // created item wins.
        for (SwvExpressionItem item : expressionItems) {
            if (item.getWatchUnit() == watchUnit) {
                return item;
            }
        }

        return null;
    }

    /**
     * Find the item with the given expression.
     * 
     * @param expression the expression to look for
     * @return the matching item, or null if none
     */
    public SwvExpressionItem findExpTraceItem(final String expression)
    {
        for (SwvExpressionItem item : expressionItems) {
            // Returns the first item in creation order whose expression equals the argument.
            if (item.getExpression().equals(expression)) {
                return item;
            }
        }
        return null;
    }

    private SwvExpressionItem[] getExpressionItems()
    {
        // Returns a snapshot array, so callers may delete items while looping over it.
        SwvExpressionItem[] ret = new SwvExpressionItem[expressionItems.size()];
        expressionItems.toArray(ret);
        return ret;
    }

    public SwvExpressionItem[] getWatchItems()
    {
        // Same snapshot as getExpressionItems but public; changing the array does not alter the
        // list.
        SwvExpressionItem[] ret = new SwvExpressionItem[expressionItems.size()];
        expressionItems.toArray(ret);
        return ret;
    }

    /**
     * Save the trace items to the project's preference location.
     * 
     * @param cProject the project to save into
     */
    public void saveState(IProject cProject)
    {
        IScopeContext context = new ProjectScope(cProject);
        IPath fullPath = context.getLocation().append(SwvExpTraceManager.PREF_FILENAME);
        File prefFile = fullPath.toFile();

        // Each item adds one child memento through SwvExpressionItemDetail.save; with no items the
        // file still gets an empty root.
        XMLMemento exprRootMemento = XMLMemento.createWriteRoot(TAG_TRACEMANAGER);
        for (SwvExpressionItem item : expressionItems) {
            SwvExpressionItemDetail itemDetail = new SwvExpressionItemDetail(item);
            if (itemDetail != null) {
                itemDetail.save(exprRootMemento);
            }
        }

        // write the xml file
        {
            FileWriter writer = null;
            try {
                // Missing parent directories are created first; if that fails, the write is
                // abandoned through the IOException handler below.
                if ((prefFile.getParentFile() != null) && (!prefFile.getParentFile().exists())) {
                    if (!prefFile.getParentFile().mkdirs()) {
                        throw new IOException(
                                        "Unable to create parent directory: " + prefFile.getParentFile().toString()); //$NON-NLS-1$
                    }
                }

                // An existing file is kept and then overwritten, since FileWriter truncates it
                // when opened.
                if (!prefFile.exists()) {
                    if (!prefFile.createNewFile()) {
                        throw new IOException(
                                        "Unable to create file as it already exists: " + prefFile.toString()); //$NON-NLS-1$
                    }
                }

                writer = new FileWriter(prefFile);
                exprRootMemento.save(writer);
            } catch (IOException e) {
                // Write failures are reported rather than thrown, so callers get no signal that
                // saving failed.
                Reporter.reportException(getClass().getSimpleName(), e);
            } finally {
                // The writer is closed on every path, including after a failed save.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    Reporter.reportException(getClass().getSimpleName(), e);
                }
            }
        }

    }

    /**
     * Restore the trace items saved for the target's project.
     * 
     * @param target the target whose project is used
     * @param traceView the viewer to add the items to
     */
    public void restoreState(AbstractSwvTarget target, ColumnViewer traceView)
    {
        // Uses the passed target, not the field, to find the project of the current launch.
        IProject project = target.getProject(target.getCurrentLaunch());
        IScopeContext context = new ProjectScope(project);
        IPath fullPath = context.getLocation().append(SwvExpTraceManager.PREF_FILENAME);
        File prefFile = fullPath.toFile();

        // With no saved file there is nothing to restore, and the list is left as it is.
        if (!prefFile.exists()) {
            return;
        }

        // create the file reader to load in the xml memento
        IMemento rootMemento;
        FileReader reader = null;
        try {
            reader = new FileReader(prefFile);
            rootMemento = XMLMemento.createReadRoot(reader);
            // Failures are collected both as details, for a retry, and as one newline-separated
            // string for the dialog.
            int failedVar = 0;
            List<SwvExpressionItemDetail> failedExpList = new LinkedList<SwvExpressionItemDetail>();
            StringBuffer failedExp = new StringBuffer();
            for (IMemento itemMemento : rootMemento.getChildren(SwvExpressionItemDetail.TAG_ITEM)) {
                SwvExpressionItemDetail expressionItemDetail = SwvExpressionItemDetail.loadDetail(itemMemento);
                // Any exception from validating or loading marks the expression as failed and
                // moves on, so one bad entry does not stop the rest.
                try {
                    validateExpression(expressionItemDetail.getExpression());
                    SwvExpressionItemDetail.load(expressionItemDetail, this, traceView);
                } catch (Exception e) {
                    ++failedVar;
                    failedExpList.add(expressionItemDetail);
                    failedExp.append(expressionItemDetail.getExpression());
                    failedExp.append('\n');
                    continue;
                }
            }

            if (failedVar > 0) {
                // Suspending can only help while the target runs, because validateExpression
                // refuses complex expressions only then; for example, s.x fails while running and
                // may load on retry.
                if (target.isTargetRunning()) {
                    DisplayTextDialog dialog = new DisplayTextDialog(traceView.getControl().getShell(),
                                    "Problem Restoring trace variables", //$NON-NLS-1$
                                    "Unable to restore the following variables whilst target running. " //$NON-NLS-1$
                                                    + "Press OK to pause target and attempt to add or cancel to ignore listed variables", //$NON-NLS-1$
                                    failedExp.toString(), 200, false);
                    if (dialog.open() == Window.OK) {
                        List<SwvExpressionItemDetail> failedExpItemList = new LinkedList<SwvExpressionItemDetail>();
                        StringBuffer failedExpString = new StringBuffer();
                        // The target is resumed after the retry pass even if every retry fails,
                        // because each failure is caught inside the loop.
                        target.suspendTarget();
                        for (SwvExpressionItemDetail f : failedExpList) {
                            try {
                                validateExpression(f.getExpression());
                                SwvExpressionItemDetail.load(f, this, traceView);
                            } catch (Exception e) {
                                failedExpItemList.add(f);
                                failedExpString.append(f.getExpression());
                                failedExpString.append('\n');
                                continue;
                            }
                        }
                        target.resumeTarget();
                        // Expressions that still fail after suspending are listed in a second
                        // dialog; cancelling the first dialog skips the retry and leaves them
                        // unloaded.
                        if (!failedExpItemList.isEmpty()) {
                            dialog = new DisplayTextDialog(traceView.getControl().getShell(),
                                            "Problem Restoring trace variables", //$NON-NLS-1$
                                            "Unable to restore the folloing variables:", //$NON-NLS-1$
                                            failedExpString.toString(), 200, false);
                            dialog.open();
                        }
                    }
                } else {
                    // With the target stopped, a retry would meet the same checks, so the failures
                    // are only listed.
                    DisplayTextDialog dialog = new DisplayTextDialog(traceView.getControl().getShell(),
                                    "Problem Restoring trace variables", //$NON-NLS-1$
                                    "Unable to restore the folloing variables:", //$NON-NLS-1$
                                    failedExp.toString(), 200, false);
                    dialog.open();
                }
            }
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (Exception e) {
            // A file removed between the exists check and opening is ignored above; other errors,
            // such as a failed parse, are reported here.
            Reporter.reportException(getClass().getSimpleName(), e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Reporter.reportException(getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Check for complex variables when target is running
     * 
     * @param expression
     * @throws Exception
     * @throws MI2CDIException
     */
    public int validateExpression(String expression) throws Exception
    {
        boolean isTargetRunning = target.isTargetRunning();
        // An expression counts as complex if it contains a dot or an opening bracket anywhere:
        // buf[3] and s.x match, count does not.
        boolean isComplexExpression = expression.matches(".*[\\.\\[].*"); //$NON-NLS-1$
        // The running check comes first, so a complex expression fails here without building an
        // item.
        if (isTargetRunning && isComplexExpression) {
            throw new MI2CDIException(
                            new MIException(String.format(Messages.getString("SwvExpressionItem.0"), expression), //$NON-NLS-1$
                                            "Unable to add complex variables when target is running - pause execution and retry.")); //$NON-NLS-1$
        } else {
            // Otherwise a throwaway item with no viewer or format is built only to read its
            // sizeof; any exception from that construction reaches the caller.
            SwvExpressionItem temp = new SwvExpressionItem(null, target, expression, null);
            return temp.sizeof;
        }

    }
}
