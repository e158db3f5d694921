/*
 * Shows test history records as one scrolling list, grouped under section titles for today,
 * yesterday and earlier. setSections flattens the three lists into a single private list of row
 * items, and getItemViewType maps each row to a layout. onCreateViewHolder then picks a view
 * holder from that layout, and the holders read the same list when binding or handling clicks.
 * setSections must run before rows appear, since the list starts empty.
 */
package app.ui.fifty.test.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fifty.api.history.HistoryRecord
import com.minonix.app.R

class TestHistoryAdapter( private val onClickItem: (HistoryRecord) -> Unit) : RecyclerView.Adapter<TestHistoryAdapter.BaseViewHolder>() {

    private val layoutEmpty = R.layout.fifty_test_history_list_item_empty
    private val layoutItem = R.layout.fifty_test_history_list_item
    private val layoutTitle = R.layout.fifty_test_history_list_item_title

    private val data = arrayListOf<Item>()

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * The view type is the layout resource id itself, so it can be inflated directly and also used
     * to choose the holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when(viewType) {
            layoutEmpty -> EmptyViewHolder(itemView)
            layoutItem -> ItemViewHolder(itemView)
            layoutTitle -> TitleViewHolder(itemView)
            else -> BaseViewHolder(itemView)
        }
    }

    /**
     * Each call replaces all rows. For example, 2 today and 1 earlier record give: today title, 2
     * records, earlier title, 1 record.
     */
    fun setSections(todayList: List<HistoryRecord>, yesterdayList: List<HistoryRecord>, beforeList: List<HistoryRecord>) {
        data.clear()

        if (todayList.isNotEmpty()) {
            data.add(TitleItem("今天"))
            data.addAll(todayList.map { DataItem(it) })
        }
        if (yesterdayList.isNotEmpty()) {
            data.add(TitleItem("昨天"))
            data.addAll(yesterdayList.map { DataItem(it) })
        }
        if (beforeList.isNotEmpty()) {
            // If today and yesterday are both empty, earlier records are listed with no title
            // above them.
            if (data.isNotEmpty()) {
                // 前面已有数据时才添加“更早”分组标题
                data.add(TitleItem("更早"))
            }
            data.addAll(beforeList.map { DataItem(it) })
        }
        // A single placeholder row is shown only when all three lists are empty.
        if (data.isEmpty()) {
            data.add(EmptyItem())
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        return when(data[position]) {
            is EmptyItem -> layoutEmpty
            is DataItem -> layoutItem
            is TitleItem -> layoutTitle
            else -> super.getItemViewType(position)
        }
    }

    open class Item
    class EmptyItem: Item()
    class DataItem(val item: HistoryRecord): Item()
    class TitleItem(val title: String): Item()

    open class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        open fun bind(position: Int) {
        }
    }

    class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView)

    inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val tvLabel = itemView.findViewById<TextView>(R.id.tv_label)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        private val tvDesc = itemView.findViewById<TextView>(R.id.tv_desc)
        private val tvTime = itemView.findViewById<TextView>(R.id.tv_time)

        init {
            itemView.setOnClickListener {
                // Inside the lambda, data still means the adapter list. getOrNull returns null for
                // an out-of-range position such as -1 during removal, so the click is ignored.
                val data = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                onClickItem((data as DataItem).item)
            }
        }

        override fun bind(position: Int) {
            super.bind(position)

            val data = data[position] as DataItem
            val item = data.item
            // The label is the name's first character, or empty text when the name is empty.
            tvLabel.text = item.name.firstOrNull()?.toString() ?: ""
            // For example, name A, row 3 and level 2 give "A-3行-第2关".
            tvTitle.text = "${item.name}-${item.row}行-第${item.level}关"
            tvDesc.text = "共${item.total}道题 作对${item.correct}道"
            tvTime.text = item.time
        }
    }

    inner class TitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)

        override fun bind(position: Int) {
            tvTitle.text = (data[position] as TitleItem).title
        }
    }
}
