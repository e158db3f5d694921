/*
 * Configures a TreeBuilder with per-class child mappings and a default mapping, and submits a
 * built tree to an ItemAdapter. Before submitting only the top-level headList, submitList walks
 * the tree so every node holds the adapter, its ancestors as parentList and its children from
 * getChildren.
 */
package app.tree2

fun main(args: Array<String>) {
    val serverList = mutableListOf(PlayerManager(""))
    TreeBuilder(serverList)
        .addChildMapping(PlayerManager::class.java) {
            mutableListOf(BaseLogger(1))
        }
        .addChildMapping(BaseLogger::class.java) {
            mutableListOf(RoomServer(false))
        }.addDefaultMapping {
            it.id
            mutableListOf(PlayerManager(""))
        }
}

fun <T : TreeNode> ItemAdapter<T>.submitList(treeList: TreeBuilder<T>) {
    fillTree(this, treeList.headList, ArrayList(), treeList)
    submitList(treeList.headList)
}

// Binds every node to the adapter and fills its parent and child lists, walking the tree depth-first.
private fun <T : TreeNode> fillTree(
    itemAdapter: ItemAdapter<T>,
    list: List<TreeNode>,
    heads: List<TreeNode>,
    tree: TreeBuilder<T>,
) {
    for (it in list) {
        it.apply {
            adapter = itemAdapter as ItemAdapter<TreeNode>
            parentList.clear()
            parentList.addAll(heads)
            childList.clear()
            childList.addAll(tree.getChildren(it))
            // Copies the ancestors with this node appended, so siblings get separate path lists.
            fillTree(itemAdapter, it.childList, mutableListOf(*heads.toTypedArray(), it), tree)
        }
    }
}
