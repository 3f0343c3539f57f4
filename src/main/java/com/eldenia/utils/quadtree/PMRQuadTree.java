/*
 * Spatial index that sorts items with rectangular bounds into a quadtree whose leaves hold items
 * until their count goes above a threshold, then split into four quadrants. initialize builds the
 * tree in bulk from the items' overall extent, while insertItem adds one item and, once the root
 * has split, grows the tree outward by wrapping the root in larger parents until the item fits.
 * getNeighborObjects collects the items of the leaf containing a point, and removeItem removes an
 * item from every leaf. All calls share rootNode, which each node method walks recursively; an
 * item may sit in several leaves at once.
 */
package com.eldenia.utils.quadtree;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*

 The Polygon-Map QuadTree (PMR QuadTree) is a variant quadtree with lazy split. This algorithm allows:
 1 - Multiple objects can be stored in each leaf node.
 2 - This algorithm is 'lazy'. It splits a node only once when it overflows.
 */
public class PMRQuadTree {
    /**
     * Top of the tree; null until initialize or insertItem runs, and replaced by a larger parent
     * when insertItem grows the tree.
     */
    public PMRQuadTreeNode rootNode;

    /**
     * Rebuilds the tree from scratch, discarding any previous root; each node splits when its item
     * count goes above splittingThreshold.
     */
    public void initialize(List<SpatialItem> items, int splittingThreshold) {

        // An empty tree gets no bounds; the first insertItem sizes the leaf root from its items
        // through recomputeRootBounds.
        if (items.size() == 0) {
            // build empty tree.
            rootNode = new PMRQuadTreeNode();
            rootNode.splittingThreshold = splittingThreshold;
            return;
        }

        double maxX = -Double.MAX_VALUE;
        double minX = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;

        for (SpatialItem v : items) {
            BBox vBox = v.getBounds();
            // Items without bounds do not affect the extent.
            if (vBox == null) continue;
            if (vBox.maxX > maxX) {
                maxX = vBox.maxX;
            }
            if (vBox.maxY > maxY) {
                maxY = vBox.maxY;
            }
            if (vBox.minX < minX) {
                minX = vBox.minX;
            }
            if (vBox.minY < minY) {
                minY = vBox.minY;
            }
        }

        rootNode = new PMRQuadTreeNode();
        // size is the larger span, but Box treats it as a half-width, so the root covers twice the
        // extent: items spanning x 0..10 and y 0..4 give center (5, 2), size 10, and a root area
        // of x -5..15, y -8..12.
        double size = Math.max((maxX - minX), (maxY - minY));
        rootNode.splittingThreshold = splittingThreshold;
        rootNode.bounds = new Box((maxX + minX) / 2.0, (maxY + minY) / 2.0, size);

        // maxDepth 0 turns off the depth cap in isOverflowing, and children inherit it, so this
        // tree can split to any depth.
        rootNode.maxDepth = 0;

        // insert descends only into nodes the item intersects, so each item is placed by its own
        // test against node areas.
        for (SpatialItem item : items) {
            rootNode.insert(item);
        }
        printNode(rootNode);
    }

    /**
     * Appends the whole contents of the leaf whose area holds the point, not only items touching
     * the point, so the result is a candidate set.
     */
    public void getNeighborObjects(double X, double Y, List<SpatialItem> intersect) {
        if (rootNode == null) return;
        rootNode.getNeighborItems(X, Y, intersect);
    }

    /**
     * Recurses through internal nodes and logs one line per leaf with its level, item count,
     * center and half-width.
     */
    public void printNode(PMRQuadTreeNode node) {
        if (!node.isLeaf) {
            for (int i = 0; i < node.childNodes.length; i++) {
                printNode(node.childNodes[i]);
            }
            return;
        }

        String leafMsg = String.format("%s level: %d Count: %d; Size: %.2f, %.2f: %.2f", (node.isLeaf ? "Leaf" : "Quad"),
                node.level, node.items.size(), node.bounds.centerX, node.bounds.centerY, node.bounds.size);

        Log.d("QTree", leafMsg);
    }

    /**
     * Searches the whole tree because an item may be stored in several leaves; nodes are not
     * merged after removal.
     */
    public void removeItem(SpatialItem item) {
        if (rootNode != null) {
            rootNode.deleteItem(item);
        }
    }

    public void insertItem(SpatialItem item) {
        // Items without bounds are ignored, since every later step reads their bounds.
        if (item.getBounds() == null) {
            return;
        }

        // A root made here keeps the node defaults: threshold 32 and depth cap 30.
        if (rootNode == null) {
            rootNode = new PMRQuadTreeNode();
        }

        // the root has not been split yet,
        if (rootNode.isLeaf) {
            // While the root is still a leaf it is resized to fit all its items, so any item fits
            // without growing the tree.
            rootNode.items.add(item);

            recomputeRootBounds();

            // see if this makes it exceed items size
            if (rootNode.isOverflowing()) {
                // Splitting after the resize cuts the quadrants from the new bounds.
                rootNode.split();
            }
        } else {
            // root was split in the past but the inserted point does not fit in current bounds.
            // build a quadtreeNode that fits this new point, and make it root.
            // make sure the inserted item fits into it now.
            boolean left = item.getBounds().minX < rootNode.bounds.centerX - rootNode.bounds.size;
            boolean right = item.getBounds().maxX > rootNode.bounds.centerX + rootNode.bounds.size;
            boolean top = item.getBounds().maxY > rootNode.bounds.centerY + rootNode.bounds.size;
            boolean bottom = item.getBounds().minY < rootNode.bounds.centerY - rootNode.bounds.size;

            // Each test compares the item's rectangle with the root's edges at center ± size; any
            // overshoot means the root must be wrapped in a larger parent.
            if (left || right || top || bottom) {
                // keep adding levels around until it fits.
                PMRQuadTreeNode newParent = new PMRQuadTreeNode();
                // A parent sits one level above, so levels can go negative as the tree grows
                // outward; createChildNodes gives children level + 1, matching the old root.
                newParent.level = rootNode.level - 1;
                newParent.maxDepth = rootNode.maxDepth;
                newParent.splittingThreshold = rootNode.splittingThreshold;
                Box newParentBounds = new Box();

                newParent.bounds = newParentBounds;

                if (left) {
                    if (top) {
                        //left top.
                        newParentBounds.centerX = rootNode.bounds.centerX - rootNode.bounds.size;
                        newParentBounds.centerY = rootNode.bounds.centerY + rootNode.bounds.size;
                        newParentBounds.size = rootNode.bounds.size * 2;

                        // createChildNodes fills all four slots with empty leaves, then the slot
                        // whose quadrant coincides with the old root is replaced by it: new center
                        // (cx - s, cy + s), size 2s, and child 1 offset (+0.5, -0.5) times 2s
                        // gives back (cx, cy) with half-width s.
                        newParent.createChildNodes();
                        newParent.isLeaf = false;
                        newParent.childNodes[1] = rootNode;
                    } else {
                        //left Bottom
                        newParentBounds.centerX = rootNode.bounds.centerX - rootNode.bounds.size;
                        newParentBounds.centerY = rootNode.bounds.centerY - rootNode.bounds.size;
                        newParentBounds.size = rootNode.bounds.size * 2;

                        newParent.createChildNodes();
                        newParent.isLeaf = false;
                        newParent.childNodes[2] = rootNode;
                    }
                } else {
                    // Every case that is not left grows toward +x, including overshoots that are
                    // only vertical.
                    newParentBounds.centerX = rootNode.bounds.centerX + rootNode.bounds.size;
                    if (top) {
                        newParentBounds.centerY = rootNode.bounds.centerY + rootNode.bounds.size;
                        newParentBounds.size = rootNode.bounds.size * 2;
                        newParent.createChildNodes();
                        newParent.isLeaf = false;
                        newParent.childNodes[0] = rootNode;
                    } else {
                        newParentBounds.centerY = rootNode.bounds.centerY - rootNode.bounds.size;
                        newParentBounds.size = rootNode.bounds.size * 2;
                        newParent.createChildNodes();
                        newParent.isLeaf = false;
                        newParent.childNodes[3] = rootNode;
                    }
                }
                rootNode = newParent;
            }

            // Once rootNode's bounds can fit the new item,
            // insert into this rootNode which will add the new leaf.
            // repeat until level's bounds can fit it.
            while (true) {
                // Each pass doubles the half-width, so the loop wraps the root again until all
                // four edge tests pass, then inserts through the normal descent.
                left = item.getBounds().minX < rootNode.bounds.centerX - rootNode.bounds.size;
                right = item.getBounds().maxX > rootNode.bounds.centerX + rootNode.bounds.size;
                top = item.getBounds().maxY > rootNode.bounds.centerY + rootNode.bounds.size;
                bottom = item.getBounds().minY < rootNode.bounds.centerY - rootNode.bounds.size;
                if (left || right || top || bottom) {
                    PMRQuadTreeNode newParent = new PMRQuadTreeNode();
                    newParent.level = rootNode.level - 1;
                    newParent.maxDepth = rootNode.maxDepth;
                    newParent.splittingThreshold = rootNode.splittingThreshold;
                    Box newParentBounds = new Box();
                    newParent.bounds = newParentBounds;

                    if (left) {
                        if (top) {
                            //left top.
                            newParentBounds.centerX = rootNode.bounds.centerX - rootNode.bounds.size;
                            newParentBounds.centerY = rootNode.bounds.centerY + rootNode.bounds.size;
                            newParentBounds.size = rootNode.bounds.size * 2;

                            newParent.createChildNodes();
                            newParent.isLeaf = false;
                            newParent.childNodes[1] = rootNode;
                        } else {
                            //left Bottom
                            newParentBounds.centerX = rootNode.bounds.centerX - rootNode.bounds.size;
                            newParentBounds.centerY = rootNode.bounds.centerY - rootNode.bounds.size;
                            newParentBounds.size = rootNode.bounds.size * 2;

                            newParent.createChildNodes();
                            newParent.isLeaf = false;
                            newParent.childNodes[2] = rootNode;
                        }
                    } else {
                        //right
                        newParentBounds.centerX = rootNode.bounds.centerX + rootNode.bounds.size;
                        if (top) {
                            newParentBounds.centerY = rootNode.bounds.centerY + rootNode.bounds.size;
                            newParentBounds.size = rootNode.bounds.size * 2;
                            newParent.createChildNodes();
                            newParent.isLeaf = false;
                            newParent.childNodes[0] = rootNode;
                        } else {
                            newParentBounds.centerY = rootNode.bounds.centerY - rootNode.bounds.size;
                            newParentBounds.size = rootNode.bounds.size * 2;
                            newParent.createChildNodes();
                            newParent.isLeaf = false;
                            newParent.childNodes[3] = rootNode;
                        }
                    }
                    rootNode = newParent;
                } else {
                    // insert places the item in every leaf it intersects and may split those
                    // leaves.
                    rootNode.insert(item);
                    break;
                }
            }
        }
    }

    /**
     * Only a leaf root is resized, since an internal node's children keep the quadrants cut from
     * its old bounds; the extent rule matches initialize, so the half-width is the full span.
     */
    public void recomputeRootBounds() {
        if (!rootNode.isLeaf) return;
        // With no items there is no extent to measure, so the old bounds stay.
        if (rootNode.items.size() == 0) return;

        double maxX = -Double.MAX_VALUE;
        double minX = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (SpatialItem v : rootNode.items) {
            BBox vBox = v.getBounds();
            if (vBox == null) {
                continue;
            }
            if (vBox.maxX > maxX) {
                maxX = vBox.maxX;
            }
            if (vBox.maxY > maxY) {
                maxY = vBox.maxY;
            }
            if (vBox.minX < minX) {
                minX = vBox.minX;
            }
            if (vBox.minY < minY) {
                minY = vBox.minY;
            }
        }

        double size = Math.max((maxX - minX), (maxY - minY));
        rootNode.bounds = new Box((maxX + minX) / 2.0, (maxY + minY) / 2.0, size);
    }

    /**
     * A leaf holds items directly; an internal node has an empty item list and four children
     * covering its quadrants.
     */
    public class PMRQuadTreeNode {
        public Box bounds;
        /**
         * Depth at which a node stops splitting; 0 disables the cap.
         */
        public int maxDepth = 30;

        public int splittingThreshold = 32;
        public List<SpatialItem> items = new ArrayList<SpatialItem>();
        public PMRQuadTreeNode[] childNodes;
        public boolean isLeaf = true;
        /**
         * Depth below the first root; roots created by growth get lower, possibly negative,
         * values.
         */
        public int level;

        /**
         * Child i's center is this center plus offset times size: index 0 is (-x, -y), 1 (+x, -y),
         * 2 (+x, +y), 3 (-x, +y); with center (0, 0) and size 8, child 2 sits at (4, 4) with
         * half-width 4, so the four children tile the parent exactly.
         */
        public double[] XOffsets = new double[]{-0.5, +0.5, +0.5, -0.5};
        public double[] YOffsets = new double[]{-0.5, -0.5, +0.5, +0.5};

        public void createChildNodes() {
            childNodes = new PMRQuadTreeNode[4];
            for (int i = 0; i < 4; i++) {
                childNodes[i] = new PMRQuadTreeNode();
                childNodes[i].level = this.level + 1;
                childNodes[i].maxDepth = this.maxDepth;
                childNodes[i].splittingThreshold = this.splittingThreshold;
                double size = this.bounds.size;
                childNodes[i].bounds = new Box(
                        this.bounds.centerX + this.XOffsets[i] * size,
                        this.bounds.centerY + this.YOffsets[i] * size,
                        size / 2);
            }
        }

        public void getNeighborItems(double x, double y, List<SpatialItem> intersectedItems) {
            // Because containment is strict, a point strictly inside one quadrant reaches a single
            // leaf, while a point on a quadrant edge reaches none.
            if (!this.bounds.contains(x, y)) return;

            if (this.isLeaf) {
                intersectedItems.addAll(this.items);
                return;
            }

            for (PMRQuadTreeNode q : this.childNodes) {
                q.getNeighborItems(x, y, intersectedItems);
            }
        }


        /**
         * Copies each item into every quadrant it intersects, so one item can end up in up to four
         * children; children are not checked for overflow here and split only when a later insert
         * pushes them over the threshold.
         */
        public void split() {
            createChildNodes();
            for (SpatialItem item : items) {
                // insert into quadrants.
                for (PMRQuadTreeNode q : childNodes) {
                    if (item.intersects(q.bounds)) {
                        q.items.add(item);
                    }
                }
            }
            items.clear();
            isLeaf = false;
        }

        public boolean isOverflowing() {

            // if max depth is reached, node cannot be split.
            if (maxDepth != 0 && this.level == maxDepth)
                return false;

            // Overflow means strictly more than the threshold: with 32, the 33rd item triggers a
            // split.
            return (items.size() > splittingThreshold);
        }

        public void deleteItem(SpatialItem item) {
            // Internal nodes hold no items, so the call descends into every child.
            if (!isLeaf) {
                for (int i = 0; i < childNodes.length; i++) {
                    if (childNodes[i] != null) childNodes[i].deleteItem(item);
                }
                // we don't need to change the node otherwise.
                return;
            }

            // Removes only the first equal entry in this leaf.
            if (items.contains(item)) {
                items.remove(item);
            }
        }

        public void insert(SpatialItem v) {
            // Items that miss this node's area stop here, so an item outside the root area is not
            // stored by initialize.
            if (v.intersects(bounds)) {

                if (isLeaf) {
                    items.add(v);
                    if (this.isOverflowing()) {
                        this.split();
                    }
                } else {
                    // loop over all children.
                    for (PMRQuadTreeNode q : childNodes) {
                        // Passes the item to all four children; each keeps it only if it
                        // intersects that child's area.
                        q.insert(v);
                    }
                }
            }
        }
    }
}
