package com.fenvavio.dsfswv.views.exptrace;

import com.fenvavio.utils.general.Reporter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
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
		// Every invocation only reports that the action is not implemented.
		Reporter.showMessageBox("Not implemented", "Action not implemented", 4);
	}
	
	/**
	 * Selection changes are ignored; run does not depend on them.
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// do nothing
	}
	
}
