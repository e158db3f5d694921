/*
 * Builds an ItemAdapter of TreeNode whose comparator object matches nodes by toString text in a
 * and by equals in b.
 */
package app.tree2

import a.z.a.i_2.d_2

class NodeAdapter : ItemAdapter<TreeNode>(
    object : d_2<TreeNode>() {
        override fun a(oldItem: TreeNode, newItem: TreeNode): Boolean = oldItem.toString() == newItem.toString()

        override fun b(oldItem: TreeNode, newItem: TreeNode): Boolean = oldItem == newItem
    }
)
