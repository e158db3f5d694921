/*
 * Shows or hides a node's subtree by editing a copy of adapter.F(): expand inserts childList after
 * the node, collapse removes all descendants, and both pass the copy to adapter.I. The adapter
 * must be set before either is called.
 */
package app.tree2

open class TreeNode {
    var isExpand: Boolean = false
        private set

    val parentList: ArrayList<TreeNode> = ArrayList()
    val childList: ArrayList<TreeNode> = ArrayList()
    lateinit var adapter: ItemAdapter<TreeNode>

    ///////////////////////////////////////////////////////////////////////
    // 展开与折叠
    ///////////////////////////////////////////////////////////////////////
    fun expand(): Unit = adapter.F().toMutableList().run {
        // If the node is absent, indexOf gives -1, so the children go in at index 0.
        addAll(indexOf(this@TreeNode) + 1, childList) // 插入自身下方
        adapter.I(this)
        isExpand = true
    }

    fun collapse(): Unit = adapter.F().toMutableList().run {
        removeAll(descendants())
        adapter.I(this)
        isExpand = false
    }

    private fun descendants(): List<TreeNode> = childList.flatMap {
        // Every descendant is marked collapsed, even ones that are not currently listed.
        it.isExpand = false
        listOf(it) + it.descendants()
    }

    fun toggle() {
        if (isExpand) collapse()
        else expand()
    }
}
