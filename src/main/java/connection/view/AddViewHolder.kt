/*
 * Holds the add button and container views of a list row, looked up once when the holder is built.
 */
package connection.view

import android.view.View
import ru.dalretra.android.R

class AddViewHolder(itemView: View) : ImageStateViewHolder(itemView) {
    val addButton: View = itemView.findViewById(R.id.btnAdd)
    val containerView: View = itemView.findViewById(R.id.container)
}
