/*
 * Holds the family users shown in the list and binds each row through UserViewHolder. The same
 * listener is passed to every row, so a row's delete button reports its own user.
 */
package ui.familyaccess

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO

class FamilyUsersAdapter(
    private val listener: UserClickListener
) : RecyclerView.Adapter<UserViewHolder>() {

    private val users = ArrayList<FamilyUserVO>()

    interface UserClickListener {
        fun onRemoveClick(user: FamilyUserVO)
    }

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(users[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder.create(parent)
    }

    /**
     * Replaces the whole list by copying the given items and then redraws all rows, so later
     * changes to the caller's list are not shown.
     */
    fun setUsers(data: List<FamilyUserVO>){
        users.clear()
        users.addAll(data)
        notifyDataSetChanged()
    }
}
