/*
 * Shows an intersection model as a Swing tree with a property sheet beneath it for the selected
 * phase, lane, detector reference or multiview view. setConfig builds nodes that carry the model
 * objects themselves. Each selection change runs showPropertySheet, which fills one reused sheet
 * while the filling flag is set. Edits from a sheet arrive at propertyEdited, which writes them
 * into the selected object, redraws its node and fires "treeChanged". A right-click menu reports
 * creation commands to ActionListeners and can assign a detector to a lane, which rebuilds the
 * whole tree.
 */
package com.belletro.configapplet.components;

import com.belletro.configapplet.DetectorReferenceMenuItem;
import com.belletro.insync.model.DetectorReference;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.RadarDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of the intersection model (directions, phases, lanes and detector references, then the
 * intersection's cameras and a multiview camera's views) with a property sheet for the selected
 * node. Nodes carry the model objects themselves, and edits in the property sheet are written
 * straight back to them.
 */
@SuppressWarnings("serial")
public class PhaseAssignmentControl extends JPanel
{
    /** Labels a node after the model object it carries. */
    private static final class ModelNode extends DefaultMutableTreeNode
    {
        ModelNode(Object userObject)
        {
            super(userObject);
        }

        @Override
        public String toString()
        {
            // JTree labels each node with this toString, and the first matching type wins; the
            // root created before setConfig carries null and so reads "null" through
            // String.valueOf.
            Object item = getUserObject();
            if (item instanceof IntersectionConfiguration)
            {
                String name = ((IntersectionConfiguration) item).getIntersectionName();
                return (name == null || name.isEmpty()) ? "Intersection" : name;
            }
            if (item instanceof DirectionConfiguration)
            {
                return ((DirectionConfiguration) item).getMovementName();
            }
            if (item instanceof PhaseInfo)
            {
                return "Phase " + ((PhaseInfo) item).getPhaseNumber();
            }
            if (item instanceof PhaseInfo.SubPhaseInfo)
            {
                return "Lane " + ((PhaseInfo.SubPhaseInfo) item).getOrder();
            }
            if (item instanceof VideoStreamInfo.VideoStreamViewsInfo)
            {
                return ((VideoStreamInfo.VideoStreamViewsInfo) item).getmvcc_Name();
            }
            if (item instanceof VideoStreamInfo)
            {
                // A new context or multiview camera has no name yet.
                VideoStreamInfo camera = (VideoStreamInfo) item;
                return camera.getFriendlyName().isEmpty() ? camera.getCameraType() : camera.getFriendlyName();
            }
            return String.valueOf(item);
        }
    }

    /**
     * The names under which this panel fires its own property changes: treeChanged after a model
     * object was edited, and treeSelection with the newly selected object, or null when nothing is
     * selected.
     */
    private static final String TREE_CHANGED_PROP = "treeChanged";
    private static final String TREE_SELECTION_PROP = "treeSelection";

    /**
     * A placeholder root with no model object; setConfig replaces it, and every root and child put
     * into this model is a ModelNode, which the casts elsewhere rely on.
     */
    private final DefaultTreeModel treeModel = new DefaultTreeModel(new ModelNode(null));
    private final JTree tree = new JTree(treeModel);
    private final JPanel propertySheetPanel = new JPanel(new BorderLayout());

    /**
     * The four sheets are created once and reused; showPropertySheet only swaps the one matching
     * the selection into propertySheetPanel and refills it.
     */
    private final PhaseProperties phaseProperties = new PhaseProperties();
    private final SubphaseProperties subphaseProperties = new SubphaseProperties();
    private final DetectorReferenceProperties detectorReferenceProperties = new DetectorReferenceProperties();
    private final MultiViewProperties multiViewProperties = new MultiViewProperties();

    /**
     * Stays null until setConfig runs; createPopupMenu and assignDetector read it.
     */
    private IntersectionConfiguration intersection;

    /** The references offered by the name box of the detector reference sheet, in list order. */
    private final List<DetectorReference> detectorChoices = new ArrayList<DetectorReference>();

    /** Set while a property sheet is filled from the model, so its own events are ignored. */
    private boolean filling = false;

    public PhaseAssignmentControl()
    {
        setLayout(new BorderLayout());

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // This also fires when setConfig clears the selection, so the sheet panel is emptied
        // whenever the tree is rebuilt.
        tree.addTreeSelectionListener(e -> showPropertySheet());
        // Which mouse event counts as the popup trigger depends on the platform (press on some,
        // release on others), so both are passed to showPopupMenu, which checks isPopupTrigger
        // itself.
        tree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showPopupMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showPopupMenu(e);
            }
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);

        propertySheetPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
        // Lets focusPropertySheetPanel ask for the first focusable component of the editor.
        propertySheetPanel.setFocusTraversalPolicyProvider(true);
        add(propertySheetPanel, BorderLayout.SOUTH);

        // Property names are distinct across the four sheets, so one listener serves them all.
        PropertyChangeListener editListener = e -> propertyEdited(e);
        phaseProperties.addPropertyChangeListener(PhaseProperties.PHASE_NUMBER_PROP, editListener);
        for (String name : new String[] { SubphaseProperties.LANE_NUMBER_PROP,
                SubphaseProperties.CAPACITY_PROP, SubphaseProperties.STATUS_PHASE_NUMBER_PROP,
                SubphaseProperties.ENABLED_PROP })
        {
            subphaseProperties.addPropertyChangeListener(name, editListener);
        }
        for (String name : new String[] { DetectorReferenceProperties.NAME_PROP,
                DetectorReferenceProperties.STATUS_PROP, DetectorReferenceProperties.DETECTOR_ID_PROP })
        {
            detectorReferenceProperties.addPropertyChangeListener(name, editListener);
        }
        // The sheet's edit button becomes an "EditDetectorDevice" action command, delivered to
        // listeners added through addActionListener.
        detectorReferenceProperties.addEditActionListener(e -> fireAction("EditDetectorDevice"));
        multiViewProperties.addPropertyChangeListener(MultiViewProperties.NAME_PROP, editListener);
        multiViewProperties.addPropertyChangeListener(MultiViewProperties.PHASES_PROP, editListener);
    }

    public void setMaximumLaneNumber(int maximumLaneNumber)
    {
        // The sheet is kept for the life of the control, so the value survives setConfig.
        subphaseProperties.setMaximumLaneNumber(maximumLaneNumber);
    }

    /** Rebuilds the whole tree from the model and clears the selection. */
    public void setConfig(IntersectionConfiguration intersection)
    {
        // The model is stored before the tree is rebuilt, because the popup menu and
        // assignDetector read this field later.
        this.intersection = intersection;
        // Clearing first runs showPropertySheet with no node, so no sheet stays bound to an object
        // from the old tree.
        tree.clearSelection();
        ModelNode root = new ModelNode(intersection);
        // Null entries in the direction list get no node and are skipped.
        for (DirectionConfiguration direction : intersection.getDirectionInfos())
        {
            if (direction == null)
            {
                continue;
            }
            ModelNode directionNode = new ModelNode(direction);
            root.add(directionNode);
            // Builds four levels under each direction: phases, their lanes (subphases), then each
            // lane's detector references.
            for (PhaseInfo phase : direction.PhaseInfos)
            {
                ModelNode phaseNode = new ModelNode(phase);
                directionNode.add(phaseNode);
                for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases)
                {
                    ModelNode subphaseNode = new ModelNode(subphase);
                    phaseNode.add(subphaseNode);
                    for (DetectorReference reference : subphase.detectors)
                    {
                        subphaseNode.add(new ModelNode(reference));
                    }
                }
            }
        }
        // Cameras follow the directions as children of the root, in this order: panamorphic, then
        // context, then multiview; the views returned for a camera become its children.
        List<VideoStreamInfo> cameras = new ArrayList<VideoStreamInfo>(intersection.getPanamorphicList());
        cameras.addAll(intersection.getContextCameraList());
        cameras.addAll(intersection.getMultiViewCameraList());
        for (VideoStreamInfo camera : cameras)
        {
            ModelNode cameraNode = new ModelNode(camera);
            root.add(cameraNode);
            for (VideoStreamInfo.VideoStreamViewsInfo view : intersection.getMultiViewsList(camera))
            {
                cameraNode.add(new ModelNode(view));
            }
        }
        treeModel.setRoot(root);
        // getRowCount grows as each row expands, so the loop also reaches the rows it has just
        // revealed and opens the whole tree; for example, a root with two directions has one row
        // and three after expanding row 0.
        for (int row = 0; row < tree.getRowCount(); row++)
        {
            tree.expandRow(row);
        }
    }

    /**
     * Selects and reveals the node carrying the item, matched by identity first and then by
     * equals. Anything the tree does not hold, including null, clears the selection.
     */
    public void setSelectedItem(Object item)
    {
        // A null item or one the tree does not hold makes findNode return null.
        ModelNode node = findNode(item);
        if (node == null)
        {
            tree.clearSelection();
            return;
        }
        // The path runs from the root to the node; setting it fires the selection listener, which
        // opens the matching sheet.
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    public DirectionConfiguration getSelectedDirection()
    {
        // Found by walking up from the selection, so any node below a direction yields it, while
        // camera and view nodes yield null.
        return findInSelection(DirectionConfiguration.class);
    }

    /** The selected lane, or the lane of the selected detector reference. */
    public PhaseInfo.SubPhaseInfo getSelectedSubphase()
    {
        return findInSelection(PhaseInfo.SubPhaseInfo.class);
    }

    public DetectorReference getSelectedDetectorReference()
    {
        return findInSelection(DetectorReference.class);
    }

    /** True when the selected lane already references a radar device of its direction. */
    public boolean checkRadarDetectorForLaneExist()
    {
        // Both come from the selected path, so a selected detector reference also counts as its
        // lane.
        PhaseInfo.SubPhaseInfo subphase = getSelectedSubphase();
        DirectionConfiguration direction = getSelectedDirection();
        if (subphase == null || direction == null)
        {
            return false;
        }
        for (DetectorReference reference : subphase.detectors)
        {
            // Each reference name is looked up among the direction's devices; references with a
            // null name are skipped.
            if (reference.getName() != null
                    && direction.getDeviceByName(reference.getName()) instanceof RadarDetectionDevice)
            {
                return true;
            }
        }
        return false;
    }

    public void addActionListener(ActionListener listener)
    {
        // Stored in the JComponent listener list that fireAction reads from.
        listenerList.add(ActionListener.class, listener);
    }

    /** Moves the keyboard focus to the first focusable component of the editor shown. */
    public void focusPropertySheetPanel()
    {
        // When no sheet is shown the panel is empty and nothing gets focus; otherwise the panel's
        // own focus traversal policy picks the component.
        Component first = propertySheetPanel.getComponentCount() == 0 ? null
                : propertySheetPanel.getFocusTraversalPolicy().getDefaultComponent(propertySheetPanel);
        if (first != null)
        {
            first.requestFocusInWindow();
        }
    }

    private void fireAction(String command)
    {
        // Each listener receives the same event, with this panel as its source and the given
        // string as its action command.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener listener : listenerList.getListeners(ActionListener.class))
        {
            listener.actionPerformed(event);
        }
    }

    /**
     * Searches the whole tree breadth first. A node holding the very same object is returned at
     * once, even if it is found after an equal one; otherwise the first equal node found, which is
     * the shallowest, is kept.
     */
    private ModelNode findNode(Object item)
    {
        if (item == null)
        {
            return null;
        }
        ModelNode match = null;
        ModelNode root = (ModelNode) treeModel.getRoot();
        for (TreeNode treeNode : Collections.list(root.breadthFirstEnumeration()))
        {
            ModelNode node = (ModelNode) treeNode;
            if (node.getUserObject() == item)
            {
                return node;
            }
            if (match == null && item.equals(node.getUserObject()))
            {
                match = node;
            }
        }
        return match;
    }

    /** The model object of the given type on the selected path, nearest to the selection first. */
    private <T> T findInSelection(Class<T> type)
    {
        // Walks from the selected node up to the root through getParentPath and returns null if
        // nothing is selected or no node on the path has the type.
        for (TreePath path = tree.getSelectionPath(); path != null; path = path.getParentPath())
        {
            Object item = ((ModelNode) path.getLastPathComponent()).getUserObject();
            if (type.isInstance(item))
            {
                return type.cast(item);
            }
        }
        return null;
    }

    private void showPropertySheet()
    {
        // Null when the selection was cleared; directions, cameras and the root also get no sheet,
        // so the panel is left empty for them.
        ModelNode node = (ModelNode) tree.getLastSelectedPathComponent();
        Object item = node == null ? null : node.getUserObject();
        // Removed before filling so that at most one sheet is shown at a time.
        propertySheetPanel.removeAll();
        // The sheet setters fire the same property changes as user edits; with the flag set,
        // propertyEdited ignores them, so filling neither writes back into the model nor fires
        // treeChanged.
        filling = true;
        try
        {
            if (item instanceof PhaseInfo)
            {
                phaseProperties.setPhaseNumber(((PhaseInfo) item).getPhaseNumber());
                propertySheetPanel.add(phaseProperties, BorderLayout.NORTH);
            }
            else if (item instanceof PhaseInfo.SubPhaseInfo)
            {
                PhaseInfo.SubPhaseInfo subphase = (PhaseInfo.SubPhaseInfo) item;
                subphaseProperties.setLaneNumber(subphase.getOrder());
                subphaseProperties.setCapacity(subphase.getCapacity());
                subphaseProperties.setStatusPhase(subphase.getLightStatusPhase());
                subphaseProperties.setSubphaseEnabled(subphase.DetectionZoneEnabled);
                propertySheetPanel.add(subphaseProperties, BorderLayout.NORTH);
            }
            else if (item instanceof DetectorReference)
            {
                fillDetectorReferenceProperties((DetectorReference) item);
                propertySheetPanel.add(detectorReferenceProperties, BorderLayout.NORTH);
            }
            else if (item instanceof VideoStreamInfo.VideoStreamViewsInfo)
            {
                VideoStreamInfo.VideoStreamViewsInfo view = (VideoStreamInfo.VideoStreamViewsInfo) item;
                multiViewProperties.setViewName(view.getmvcc_Name());
                multiViewProperties.setViewPhases(view.getmvcc_Phases());
                propertySheetPanel.add(multiViewProperties, BorderLayout.NORTH);
            }
        }
        finally
        {
            // Cleared in finally so that a setter that throws does not leave later user edits
            // ignored.
            filling = false;
        }
        // Needed after removeAll and add on a panel that is already showing, or the old sheet
        // would stay on screen.
        propertySheetPanel.revalidate();
        propertySheetPanel.repaint();
        // Fired only after the sheet is filled, so listeners see a sheet that matches the item.
        firePropertyChange(TREE_SELECTION_PROP, null, item);
    }

    /** Offers the reference's own name first, then the detectors its lane may still take. */
    private void fillDetectorReferenceProperties(DetectorReference reference)
    {
        // The choices list and the names list stay in step, index for index, so
        // writeDetectorReference can map a chosen name back to a reference.
        detectorChoices.clear();
        // The reference itself goes first so that its current compound name is one of the values
        // the box offers.
        detectorChoices.add(reference);
        // The reference is the selected node, so walking up the selected path yields its lane and
        // that lane's direction.
        detectorChoices.addAll(getSelectedDirection().getAllowedDetectors(getSelectedSubphase()));
        List<String> names = new ArrayList<String>();
        for (DetectorReference choice : detectorChoices)
        {
            names.add(choice.getCompoundName());
        }
        detectorReferenceProperties.setAllowedValues(names);
        detectorReferenceProperties.setStatus(reference.getStatus());
        String detectorId = reference.getAtspmDetId();
        // A null detector id is shown as an empty string.
        detectorReferenceProperties.setAtspmDetId(detectorId == null ? "" : detectorId);
    }

    /** Writes an edit made in the property sheet back to the selected model object. */
    private void propertyEdited(PropertyChangeEvent e)
    {
        // Events caused by showPropertySheet filling a sheet are dropped here.
        if (filling)
        {
            return;
        }
        // The target is whatever node is selected now, not something carried by the event.
        ModelNode node = (ModelNode) tree.getLastSelectedPathComponent();
        Object item = node == null ? null : node.getUserObject();
        String name = e.getPropertyName();
        // If the phase sheet has no number, this branch is skipped and the later else returns, so
        // the node is not refreshed and treeChanged is not fired.
        if (item instanceof PhaseInfo && phaseProperties.getPhaseNumber() != null)
        {
            ((PhaseInfo) item).setPhaseNumber(phaseProperties.getPhaseNumber());
        }
        else if (item instanceof PhaseInfo.SubPhaseInfo)
        {
            PhaseInfo.SubPhaseInfo subphase = (PhaseInfo.SubPhaseInfo) item;
            // The property name selects which lane field to write.
            if (SubphaseProperties.LANE_NUMBER_PROP.equals(name))
            {
                subphase.setOrder(subphaseProperties.getLaneNumber());
            }
            else if (SubphaseProperties.CAPACITY_PROP.equals(name))
            {
                subphase.setCapacity(subphaseProperties.getCapacity());
            }
            else if (SubphaseProperties.STATUS_PHASE_NUMBER_PROP.equals(name))
            {
                subphase.setLightStatusPhase(subphaseProperties.getStatusPhase());
            }
            else
            {
                // The remaining name registered on the lane sheet is ENABLED_PROP, so any other
                // name lands here.
                subphase.DetectionZoneEnabled = subphaseProperties.isSubphaseEnabled();
            }
        }
        else if (item instanceof DetectorReference)
        {
            writeDetectorReference((DetectorReference) item, name);
        }
        else if (item instanceof VideoStreamInfo.VideoStreamViewsInfo)
        {
            VideoStreamInfo.VideoStreamViewsInfo view = (VideoStreamInfo.VideoStreamViewsInfo) item;
            if (MultiViewProperties.NAME_PROP.equals(name))
            {
                view.setmvcc_Name(multiViewProperties.getViewName());
            }
            else
            {
                view.setmvcc_Phases(multiViewProperties.getViewPhases());
            }
        }
        else
        {
            return;
        }
        // Redraws the node label, which may have changed; for example, a new lane number turns
        // "Lane 1" into "Lane 2".
        treeModel.nodeChanged(node);
        firePropertyChange(TREE_CHANGED_PROP, null, item);
    }

    private void writeDetectorReference(DetectorReference reference, String name)
    {
        // The name box holds a compound name. It is matched against every choice except the
        // reference itself, and the first match gives both its name and its subdetector. If no
        // other choice has that name (for example, the reference's own entry is picked again), the
        // reference is left unchanged.
        if (DetectorReferenceProperties.NAME_PROP.equals(name))
        {
            String compoundName = detectorReferenceProperties.getDetectorReference();
            for (DetectorReference choice : detectorChoices)
            {
                if (choice != reference && choice.getCompoundName().equals(compoundName))
                {
                    reference.setName(choice.getName());
                    reference.setSubdetector(choice.getSubdetector());
                    break;
                }
            }
        }
        else if (DetectorReferenceProperties.STATUS_PROP.equals(name))
        {
            reference.setStatus(detectorReferenceProperties.getStatus());
        }
        else
        {
            // The rest is DETECTOR_ID_PROP, the third name registered on this sheet.
            reference.setAtspmDetId(detectorReferenceProperties.getAtspmDetId());
        }
    }

    private void showPopupMenu(MouseEvent e)
    {
        // Only a click on a node can open a menu; a click on empty space does nothing.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (!e.isPopupTrigger() || path == null)
        {
            return;
        }
        // The clicked node is selected first, so getSelectedDirection in createPopupMenu and the
        // later menu actions see that node, and its sheet is shown.
        tree.setSelectionPath(path);
        JPopupMenu menu = createPopupMenu(((ModelNode) path.getLastPathComponent()).getUserObject());
        // Views, detector references, and a root whose cameras cannot be created all still return
        // an empty menu for some nodes, such as views and detector references, and an empty menu
        // is not shown.
        if (menu.getComponentCount() > 0)
        {
            menu.show(tree, e.getX(), e.getY());
        }
    }

    private JPopupMenu createPopupMenu(Object item)
    {
        JPopupMenu menu = new JPopupMenu();
        if (item instanceof IntersectionConfiguration)
        {
            // Panamorphic and multiview cameras are offered only when the model allows them; a
            // context camera is always offered on the root.
            if (intersection.isPanamorphicCreatable())
            {
                menu.add(createMenuItem("Add Panamorphic Camera", "CreatePanamorphic"));
            }
            menu.add(createMenuItem("Add Context Camera", "CreateContextCamera"));
            if (intersection.isMultiViewCameraCreatable())
            {
                menu.add(createMenuItem("Add Multiview Camera", "CreateMultiViewCamera"));
            }
        }
        if (item instanceof DirectionConfiguration || item instanceof PhaseInfo
                || item instanceof PhaseInfo.SubPhaseInfo)
        {
            menu.add(createMenuItem("Add Camera...", "CreateCamera"));
        }
        if (item instanceof PhaseInfo.SubPhaseInfo)
        {
            PhaseInfo.SubPhaseInfo subphase = (PhaseInfo.SubPhaseInfo) item;
            menu.add(createMenuItem("Add Loop Detector", "CreateLoop"));
            menu.add(createMenuItem("Add Cyclops Device", "CreateCyclopsDevice"));
            menu.add(createMenuItem("Add Radar Detector", "CreateRadar"));
            JMenu assignMenu = new JMenu("Assign Detector");
            // This works because showPopupMenu has already selected the lane, so the selected path
            // leads to its direction.
            for (DetectorReference allowed : getSelectedDirection().getAllowedDetectors(subphase))
            {
                DetectorReferenceMenuItem menuItem = new DetectorReferenceMenuItem(allowed);
                // Each item keeps its lane and menu item, so choosing it assigns that entry's
                // reference to the lane the menu was opened on.
                menuItem.addActionListener(e -> assignDetector(subphase, menuItem.getReference()));
                assignMenu.add(menuItem);
            }
            // The submenu is still added when there are no allowed detectors, but disabled.
            assignMenu.setEnabled(assignMenu.getMenuComponentCount() > 0);
            menu.add(assignMenu);
        }
        return menu;
    }

    private JMenuItem createMenuItem(String text, String command)
    {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.addActionListener(e -> fireAction(command));
        return menuItem;
    }

    private void assignDetector(PhaseInfo.SubPhaseInfo subphase, DetectorReference reference)
    {
        // The reference object returned by getAllowedDetectors is added to the lane's list as it
        // is.
        subphase.detectors.add(reference);
        // The tree is rebuilt from the model so the new reference gets a node; this also clears
        // the selection.
        setConfig(intersection);
        firePropertyChange(TREE_CHANGED_PROP, null, subphase);
        // This must come after setConfig, because the rebuild creates new nodes; findNode then
        // finds the added object by identity and its sheet opens.
        setSelectedItem(reference);
    }
}
