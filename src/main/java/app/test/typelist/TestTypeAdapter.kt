/*
 * setData replaces the adapter's own copy of the rows and redraws all of them. Later changes to
 * the caller's list therefore show only after another setData.
 */
package app.test.typelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fifty.api.model.TestRowInfo
import com.minonix.app.R

/**
 * 可测试的行：名称与最好成绩；点击传出行 id。
 */
class TestTypeAdapter(private val onClickItem: (Int) -> Unit) : RecyclerView.Adapter<TestTypeAdapter.ViewHolder>() {

    private val data = arrayListOf<TestRowInfo>()

    fun setData(list: List<TestRowInfo>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fifty_test_type_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        // An untested row shows 未测试 in place of a score, so bestScore appears only when tested is
        // true.
        holder.itemView.findViewById<TextView>(R.id.tv_score).text = if (item.tested) "最好成绩 ${item.bestScore}分" else "未测试"
        // The listener is set on every bind, which replaces the one left from the row this holder
        // showed before.
        holder.itemView.setOnClickListener { onClickItem(item.rowId) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
