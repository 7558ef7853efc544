/*
 * Inflates one family-user row and fills its login text, its email text and its delete button from
 * a FamilyUserVO.
 */
package ui.familyaccess

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.widget.Button
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO

class UserViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bind(item: FamilyUserVO, listener: FamilyUsersAdapter.UserClickListener) {
        itemView.findViewById<TextView>(R.id.tvLogin).text = item.name
        // A null or empty email shows the placeholder string instead.
        itemView.findViewById<TextView>(R.id.tvEmail).text = if (item.email.isNullOrEmpty())
            itemView.resources.getString(R.string.familyAccess_noEmail)
        else
            item.email

        // The click listener is set again on each bind, so a recycled row reports the user it now
        // shows, not an earlier one.
        itemView.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            listener.onRemoveClick(item)
        }
    }

    companion object {
        fun create(parent: ViewGroup): UserViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_family_user, parent, false)
            return UserViewHolder(view)
        }
    }
}
