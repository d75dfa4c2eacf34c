package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.utils.general.Reporter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SwvExpTraceActionDelegate implements IEditorActionDelegate 
{
	private IEditorPart MyEditor;
	
	/**
	 * Returns null when there is no active page or when the page selection is not a text
	 * selection.
	 */
	private String getTextSelection() 
	{
		IWorkbenchPage page     = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(page != null)
		{
			ISelection   selection  = page.getSelection();

			if(selection instanceof ITextSelection) 
			{
				return ((ITextSelection)selection).getText();
			}
		}

		return null;
	}
	
	public void setActiveEditor(IAction theAction, IEditorPart theEditor) 
	{
		MyEditor = theEditor;
	}
	
	public void run(IAction action) 
	{
		// The selected text is added as an expression to the data trace view, which is opened if
		// needed. As with the view's own Add action, nothing is added until its trace is started.
		try
		{
			SwvExpTraceView view = (SwvExpTraceView) MyEditor.getSite().getPage().showView(SwvExpTraceView.ID);
			if (view.isConfigured())
			{
				view.addExpression(action.getText(), getTextSelection());
			}
		}
		catch (PartInitException e)
		{
			Reporter.reportException(getClass().getSimpleName(), e);
		}
	}
	
	/**
	 * Selection changes are ignored; run does not depend on them.
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// do nothing
	}
	
}
