/*
 * Defines a closed set of labels for an operation, each tied to an Instrument2: a category tag
 * that may be absent, a merchant name, or an account. The base class stores the instrument given
 * to its constructor. The category and merchant variants also keep that same reference themselves
 * and return it from getInstrument, while the account variant takes it from the account. Each
 * variant has its own title and its own value equality over the fields it holds.
 */
package prediction

import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag2
import app.budget.Instrument2

sealed class OperationTag(private val instrument: Instrument2) {
    /**
     * Null is possible for a category tag with no tag or no tag title, and for an account without
     * a title; merchant titles are never null.
     */
    abstract val title: String?

    open fun getInstrument(): Instrument2 {
        return instrument
    }

    class CategoryTag(
            val transaction: Tag2?, private val instrument2: Instrument2
    ) : OperationTag(instrument2) {
        override fun getInstrument(): Instrument2 {
            return instrument2
        }

        override val title: String?
            get() = transaction?.title

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategoryTag) return false

            if (transaction != other.transaction) return false
            // Two category tags are equal only if both the tag and the instrument match; two with
            // no tag are equal when their instruments match.
            if (instrument2 != other.instrument2) return false

            return true
        }

        override fun hashCode(): Int {
            var result = transaction?.hashCode() ?: 0
            result = 31 * result + instrument2.hashCode()
            return result
        }

        override fun toString(): String {
            // When the title is null this prints "Uncategorized" followed by the instrument code,
            // for example "Uncategorized EUR".
            return "${title ?: "Uncategorized"} ${getInstrument().code}"
        }

    }

    class MerchantTag(
            val merchant: String,
            private val instrument3: Instrument2
    ) : OperationTag(instrument3) {
        override fun getInstrument(): Instrument2 {
            return instrument3
        }

        /**
         * Always non-null, and includes the instrument name, e.g. "Shop USD" if the instrument's
         * code is "USD".
         */
        override val title: String
            get() = "$merchant ${getInstrument().code}"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MerchantTag) return false

            if (merchant != other.merchant) return false
            if (instrument3 != other.instrument3) return false

            return true
        }

        override fun hashCode(): Int {
            var result = merchant.hashCode()
            result = 31 * result + instrument3.hashCode()
            return result
        }

        override fun toString(): String {
            // The title already ends with the instrument code, so nothing more is appended.
            return title
        }

    }

    class AccountTag(val account: Account) : OperationTag(account.instrument) {
        override val title: String?
            get() = account.title

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AccountTag) return false

            // Only the account is compared; the instrument comes from the account, so it is not
            // checked on its own.
            if (account != other.account) return false

            return true
        }

        override fun hashCode(): Int {
            return account.hashCode()
        }

        override fun toString(): String {
            // Throws when the account title is null, unlike CategoryTag, which falls back to a
            // default text.
            return title!!
        }
    }
}
