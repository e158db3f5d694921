/*
 * Maps nodes to their children by runtime class. Chained add calls register mappings in order, and
 * getChildren uses the first mapping whose class the node is assignable to, or else the first one
 * registered.
 */
package app.tree2

class TreeBuilder<I : TreeNode>(val headList: List<I>) {
    private val list = ArrayList<ChildMapping<*, *>>()

    fun <T : TreeNode, R : TreeNode> addChildMapping(classes: Class<T>, getChildList: (T) -> List<R>): TreeBuilder<I> {
        list.add(ChildMapping(classes, getChildList))
        return this
    }

    fun <T : TreeNode> addDefaultMapping(getChildList: (I) -> List<T>): TreeBuilder<I> {
        list.add(ChildMapping(null, getChildList))
        return this
    }

    // 未匹配到类型时，使用第一个映射
    fun getChildren(item: TreeNode): List<TreeNode> = (list.find { it.equals(item) } ?: list.first())
        .let { mapping ->
            mapping as ChildMapping<TreeNode, TreeNode>
            // With no mappings registered, first() throws NoSuchElementException. A superclass
            // mapping registered earlier shadows any later subclass mapping.
            mapping.getChildList(item)
        }

    class ChildMapping<T : TreeNode, R : TreeNode>(private val cls: Class<T>?, val getChildList: (T) -> List<R>) {

        override fun equals(other: Any?): Boolean { // 类型判断，判断 other 是否为 cls 所指的子类
            val tClazz = cls
            val oClazz = other?.javaClass
            return when {
                tClazz != null && oClazz != null -> {
                    tClazz.isAssignableFrom(oClazz)
                }
                else -> {
                    // A default mapping has a null class, so it never matches a node and is
                    // reached only as the fallback.
                    other == null && tClazz == null
                }
            }
        }

        override fun hashCode(): Int = 0
    }
}
