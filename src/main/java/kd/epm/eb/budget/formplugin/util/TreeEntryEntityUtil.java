package kd.epm.eb.budget.formplugin.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Fills and walks the tree entry "treeentryentity", whose rows are linked by "id" and "pid".
 */
public class TreeEntryEntityUtil {
    private static final String TREE_ENTRY = "treeentryentity";

    /**
     * Adds the members as rows in tree order: each after its parent, siblings by dseq. A member
     * whose parent is not among them is a root; with noRoot the roots are left out and their
     * children become roots. Entry field i is set from member field i.
     */
    public static void fillTreeEntryEntityUserSeq(IDataModel model, DynamicObjectCollection members, List<String> entryFields,
                                                  List<String> memberFields, boolean noRoot) {
        // Only ids in this collection count as parents. Any other parent, null included, makes the
        // member a root.
        Set<String> ids = members.stream().map(m -> m.getString("id")).collect(Collectors.toSet());
        Map<String, List<DynamicObject>> children = new HashMap<>();
        for (DynamicObject member : members) {
            // All roots share the null key of the children map.
            String parent = ids.contains(member.getString("parent")) ? member.getString("parent") : null;
            children.computeIfAbsent(parent, k -> new ArrayList<>()).add(member);
        }
        // Sorting each sibling list before the walk gives depth-first order. For example, parent A
        // with children at dseq 2 and 1 gives the rows A, then the dseq 1 child, then the dseq 2
        // child.
        children.values().forEach(list -> list.sort(Comparator.comparingInt(m -> m.getInt("dseq"))));
        List<DynamicObject> roots = children.getOrDefault(null, new ArrayList<>());
        List<DynamicObject> ordered = new ArrayList<>();
        // Members on a parent cycle never reach a root, so they are not added to the entry.
        for (DynamicObject root : roots) {
            addInOrder(root, children, ordered);
        }
        // With noRoot, the roots are removed after the walk, so their subtrees keep their place in
        // the order.
        Set<String> rootIds = noRoot ? roots.stream().map(m -> m.getString("id")).collect(Collectors.toSet()) : Set.of();
        ordered.removeIf(m -> rootIds.contains(m.getString("id")));
        // One batch call creates all the rows; rows[i] is the row index for ordered[i].
        int[] rows = model.batchCreateNewEntryRow(TREE_ENTRY, ordered.size());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject member = ordered.get(i);
            DynamicObject row = model.getEntryRowEntity(TREE_ENTRY, rows[i]);
            row.set("id", member.get("id"));
            String parent = member.getString("parent");
            // A row whose parent was a removed root gets a null pid, which makes it a top row of
            // the tree.
            row.set("pid", ids.contains(parent) && !rootIds.contains(parent) ? member.get("parent") : null);
            // entryFields and memberFields are read in pairs, so memberFields must be at least as
            // long as entryFields.
            for (int f = 0; f < entryFields.size(); f++) {
                row.set(entryFields.get(f), member.get(memberFields.get(f)));
            }
        }
    }

    private static void addInOrder(DynamicObject member, Map<String, List<DynamicObject>> children, List<DynamicObject> ordered) {
        ordered.add(member);
        for (DynamicObject child : children.getOrDefault(member.getString("id"), new ArrayList<>())) {
            addInOrder(child, children, ordered);
        }
    }

    /**
     * The rows to expand so that the row can be seen: its ancestors, root first.
     */
    public static int[] focus(IDataModel model, int row) {
        // row must be a valid index of the entry.
        DynamicObjectCollection rows = model.getEntryEntity(TREE_ENTRY);
        LinkedList<Integer> ancestors = new LinkedList<>();
        String pid = rows.get(row).getString("pid");
        while (pid != null) {
            int parent = -1;
            // A linear search for the row whose id equals pid; it stops at the first match.
            for (int i = 0; i < rows.size() && parent < 0; i++) {
                parent = pid.equals(rows.get(i).getString("id")) ? i : -1;
            }
            // Stops at a pid that matches no row, and at a row already seen, so a pid cycle cannot
            // loop forever. Example: row 3 under row 1, which is under row 0, gives [0, 1]; the
            // row itself is never included.
            if (parent < 0 || ancestors.contains(parent)) {
                break;
            }
            ancestors.addFirst(parent);
            pid = rows.get(parent).getString("pid");
        }
        return ancestors.stream().mapToInt(Integer::intValue).toArray();
    }
}
