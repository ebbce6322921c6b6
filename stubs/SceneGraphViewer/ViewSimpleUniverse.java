/*
 * Stand-in for SceneGraphViewer.ViewSimpleUniverse, an outside scene-graph
 * viewer that no registry serves. Only the members that this project calls are here.
 */
package SceneGraphViewer;

import com.sun.j3d.utils.universe.SimpleUniverse;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A SimpleUniverse that also shows each added branch graph as a tree of its
 * nodes in a window of its own.
 */
public class ViewSimpleUniverse extends SimpleUniverse {
  public ViewSimpleUniverse(Canvas3D canvas) {
    super(canvas);
  }

  public void addBranchGraph(BranchGroup graph) {
    JFrame frame = new JFrame("Scene graph");
    frame.getContentPane().add(new JScrollPane(new JTree(tree(graph))));
    frame.setBounds(500, 0, 300, 500);
    frame.setVisible(true);
    super.addBranchGraph(graph);
  }

  // A compiled group hides its children unless it allows reading them.
  private static DefaultMutableTreeNode tree(Node node) {
    DefaultMutableTreeNode t = new DefaultMutableTreeNode(node.getClass().getSimpleName());
    if (node instanceof Group && !node.isCompiled())
      for (int i = 0; i < ((Group) node).numChildren(); i++)
        t.add(tree(((Group) node).getChild(i)));
    return t;
  }
}
