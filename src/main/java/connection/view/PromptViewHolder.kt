/*
 * Binds a connection prompt to a list row and always draws its bank logo grayed. Recommendation
 * prompts show the country name and, when an icon exists for the country, its flag. Every other
 * prompt type shows the disconnected label instead. The paid icon follows isSubscriptionRequired.
 * bind stores the item in prompt, which is read only after the first bind.
 */
package connection.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.graphics.BankIcons
import ru.dalretra.android.R
import ru.dalretra.android.tableobjects.Company
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem

class PromptViewHolder(itemView: View) : ImageStateViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    val closeButton: ImageView = itemView.findViewById(R.id.btnClose)
    private val bankFlagView: ImageView = itemView.findViewById(R.id.ivBankFlag)
    val connectButton: TextView = itemView.findViewById(R.id.btnConnect)
    private val bankLogoView: ImageView = itemView.findViewById(R.id.ivBankLogo)
    val containerView: View = itemView.findViewById(R.id.container)
    private val countryTitleView: TextView = itemView.findViewById(R.id.tvCountryTitle)
    private val disconnectedView: TextView = itemView.findViewById(R.id.tvDisconnected)
    private val paidIcon: View = itemView.findViewById(R.id.ivPaid)
    /**
     * Set only by bind. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var prompt: ConnectionListItem.ConnectionPromptItem
        private set

    fun bind(connection: ConnectionListItem.ConnectionPromptItem) {
        prompt = connection
        bankLogoView.setImageDrawable(
            BankIcons.getSmallBankIcon(itemView.context, connection.companyId)
        )
        // Prompts are never colored, so the logo is grayed on every bind.
        setGrayed(bankLogoView)
        if (connection.promptType == ConnectionListItem.PromptType.RECOMMENDATION) {
            // A null icon means the country has no flag, so the flag view is hidden rather than
            // left showing a recycled row's image.
            if (BankIcons.getCountryIcon(itemView.context, connection.country) != null) {
                bankFlagView.visibility = View.VISIBLE
                bankFlagView.setImageDrawable(
                    BankIcons.getCountryIcon(
                        itemView.context, connection.country
                    )
                )
            } else {
                bankFlagView.visibility = View.GONE
            }
            countryTitleView.visibility = View.VISIBLE
            countryTitleView.text = Company.localizedCountryName(connection.country)
            disconnectedView.visibility = View.GONE
        } else {
            bankFlagView.visibility = View.GONE
            countryTitleView.visibility = View.GONE
            disconnectedView.visibility = View.VISIBLE
        }
        titleView.text = connection.title
        if (connection.isSubscriptionRequired) {
            paidIcon.visibility = View.VISIBLE
        } else {
            paidIcon.visibility = View.GONE
        }
    }
}
