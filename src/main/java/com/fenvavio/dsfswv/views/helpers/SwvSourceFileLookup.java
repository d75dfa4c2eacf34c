package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.views.dialog.SwvQueryLocationDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Offers source line lookup and provides a method for opening the editor at
 * that position.  The main public operation is openInEditor.
 */ 
@SuppressWarnings("restriction")
public class SwvSourceFileLookup
{
    /**
     * Shell that can be used to parent dialogs created by methods of this
     * class.
     */
    Shell shell;

    /**
     * Cached source locations.
     */
    private class LocationInfo
    {
        /**
         * fileName is the path the index reports and stays null without an index file; offset
         * stays 0 without a file location.
         */
        String fileName;
        int offset;
    }

    /**
     * Constructor for SwvSourceFileLookup.
     * 
     * @param shell Value of shell
     */
    public SwvSourceFileLookup(Shell shell)
    {
        this.shell = shell;
    }

    /**
     * Open file.
     * 
     * @param name the symbol name, substring of source line being moused over. 
     * Its length is used as the selection length.
     * @param project project that we are in
     * @param locations locations that match name selected
     * 
     * @return full path of resource to open (relative to workspace).
     */
    private String openFile(String name, IProject project, ArrayList<LocationInfo> locations)
    {
        String selectedFullPath = null;

        LocationInfo location;
        // No match or a cancelled choice opens nothing and returns null.
        if ((location = queryLocation(name, locations)) == null)
        {
            return selectedFullPath;
        }
        
        // First tried as a workspace path; failing that, leading segments are dropped one at a
        // time and each remainder is tried inside the given project, e.g. /other/src/main.c, then
        // src/main.c, then main.c.
        IPath path = new Path(location.fileName);

        // Try to locate file by absolute path.
        IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(path);

        // If not found, strip leading segments and try to locate it relative
        // to the project.
        while (file == null || !file.exists())
        {
            path = path.removeFirstSegments(1);
            // Stop once every segment is gone; file then holds the last failed lookup, which the
            // exists check below rejects.
            if (path.segmentCount() == 0)
            {
                break;
            }
            
            file = project.getFile(path);
        }

        if (file != null && file.exists())
        {
            // Portable form uses forward slashes on every platform.
            selectedFullPath = file.getFullPath().toPortableString();

            // The selection covers as many characters as the looked-up name.
            openFileInEditor(file, location.offset, name.length());
        }

        return selectedFullPath;
    }

    /**
     * Open file in editor at specified location.  This can also be used to
     * move an open editor to the new position.
     * 
     * @param file File that is opened.
     * @param offset Character offset where selection starts.
     * @param len Length of characters that are selected.
     */
    private void openFileInEditor(final IResource file, final int offset, final int len)
    {
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display != null)
        {
            // The editor opens later on the UI thread, so this returns at once and the path
            // returned by openFile does not confirm the editor opened.
            display.asyncExec(new Runnable() {
                @Override
                public void run()
                {
                    // Get the most recent previously active workbenchPage
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    IWorkbenchPage page = window.getActivePage();
                    try
                    {
                        // Open the file in the editor at a temporary text marker.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // A temporary text marker carries the character range so IDE.openEditor
                        // selects it; the marker is deleted right after so it does not persist on
                        // the file.
                        map.put(IMarker.CHAR_START, new Integer(offset));
                        map.put(IMarker.CHAR_END, new Integer(offset + len));
                        IMarker marker = file.createMarker("org.eclipse.core.resources.textmarker"); //$NON-NLS-1$
                        marker.setAttributes(map);
                        IDE.openEditor(page, marker);
                        marker.delete();
                    }
                    catch (Exception e)
                    {
                        // Unable to open file.
                    }
                }
            });
        }
    }

    /**
     * Add to list of locations all function definitions that match given name.
     * 
     * @param indexManager index manager used in search
     * @param project project that we are in
     * @param name the symbol name, substring of source line being moused over
     * @param locations locations that match name, cached
     * @throws Exception
     */
    private void addLocations(IIndexManager indexManager, ICProject project, String name,
        ArrayList<LocationInfo> locations) throws Exception
    {
        IIndex index = null;
        index = indexManager.getIndex(project);
        // The read lock is taken before the try so the finally releases only a lock that was
        // acquired.
        index.acquireReadLock();

        try
        {
            IIndexBinding [] foundNames = index.findBindings(name.toCharArray(), IndexFilter.ALL,
                new NullProgressMonitor());
            for (int i = 0; i < foundNames.length; i++)
            {
                // Only function bindings count, and only their definitions, not declarations.
                if (foundNames[i] instanceof IFunction)
                {
                    // Find all locations composed
                    // by that found binding
                    IIndexName [] bname = index.findNames(foundNames[i], IIndex.FIND_DEFINITIONS);
                    for (int j = 0; j < bname.length; j++)
                    {
                        LocationInfo loc = new LocationInfo();

                        IIndexFile file = bname[j].getFile();
                        IASTFileLocation bFileLocation = bname[j].getFileLocation();

                        if (file != null)
                        {
                            loc.fileName = file.getLocation().getFullPath();
                        }
                        if (bFileLocation != null)
                        {
                            loc.offset = bFileLocation.getNodeOffset();
                        }

                        // One entry per definition with a workspace path (a file outside the
                        // workspace has none and cannot be opened); the list is appended to, never
                        // cleared, so matches can be collected across projects.
                        if (loc.fileName != null)
                        {
                            locations.add(loc);
                        }
                    }
                }
            }
        }
        finally
        {
            if (index != null)
            {
                index.releaseReadLock();
            }
        }
    }

    /**
     * Given a debugger project, start at that and other projects, look through
     * index to build a list of matching symbols and then open the file at that
     * location.
     * 
     * @param project project that we are in
     * @param name the symbol name, substring of source line being moused over
     * 
     * @return full path of resource opened (relative to workspace).  A
     * null is returned if no file was opened.
     */
    public String openInEditor(IProject project, String name)
    {
        String selectedFullPath = null;

        // Fail if currently launched project was not found.
        if (project == null)
        {
            return selectedFullPath;
        }

        // Look for name in currently launched project
        ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
        if (cProject == null)
        {
            return selectedFullPath;
        }

        IIndexManager indexManager = CCorePlugin.getIndexManager();
        ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();

        try
        {
            // The launched project is searched first; other workspace projects are searched only
            // when it has no definitions.
            addLocations(indexManager, cProject, name, locations);

            // No matches, so look in other projects
            if (locations.size() == 0)
            {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IWorkspaceRoot workspaceRoot = workspace.getRoot();
                IProject[] projects = workspaceRoot.getProjects();
                for (int i = 0; i < projects.length; i++)
                {
                    ICProject altProject =
                        CoreModel.getDefault().getCModel().getCProject(projects[i].getName());
                    if (altProject != null)
                    {
                        // Each C project is searched in turn, the launched one included; an
                        // exception from any of them ends the whole lookup.
                        addLocations(indexManager, altProject, name, locations);
                    }
                }
            }
        
            selectedFullPath = openFile(name, project, locations);
        }
        catch (Exception e)
        {
            // problem querying symbol file, nothing found 
        }
        
        // Trace the name of the symbol that was looked up.
        Activator.getDefault().trace(name);

        // Null when nothing was found, the user cancelled, any lookup step threw, or no file
        // matched in the workspace.
        return selectedFullPath;
    }

    /**
     * Displays pop up for multiple definitions and allow user to select.
     * 
     * @param name the symbol name, substring of source line being moused over
     * @param locations where a location is a project relative path and offset
     * 
     * @return location user chose, null if none (or canceled)
     */
    private LocationInfo queryLocation(String name, ArrayList<LocationInfo> locations)
    {
        LocationInfo locationInfo = null;

        switch (locations.size())
        {
        case 0:
            // Symbol not found.
            break;
        // A single match opens without asking.
        case 1:
            locationInfo = locations.get(0);
            break;
        default:
            String [] fileList = new String[locations.size()];
            for (int i = 0; i < locations.size(); i++)
            {
                fileList[i] = locations.get(i).fileName;
            }
            
            SwvQueryLocationDialog dialog = new SwvQueryLocationDialog(
                shell, name);

            dialog.setData(fileList);

            if (dialog.open() == Dialog.OK)
            {
                String selectedFile = dialog.getSelectedFile();
                if (selectedFile == null)
                {
                    // user selected nothing or cancelled
                    return null;
                }

                for (int i = 0; i < locations.size(); i++)
                {
                    // Matched by file name alone, so with two definitions in one file the first
                    // listed offset is used.
                    if (selectedFile.equals(locations.get(i).fileName))
                    {
                        return locations.get(i);
                    }
                }

                // couldn't find file that was selected
            }
            // Falls through with null when the dialog is not confirmed or the chosen name matches
            // no location.
            break;
        }

        return locationInfo;
    }
}
