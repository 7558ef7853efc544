/*
 * Report group keyed by payee text. A null payee is replaced by a reserved id that gets the
 * localized empty-payee title, a second reserved id gets the transfer title, and any other payee
 * is used as both id and title.
 */
package ru.dalretra.android.suggest.report.payeereport;

import androidx.annotation.Nullable;

import ru.dalretra.android.R;
import ru.dalretra.android.suggest.report.Group;
import ru.dalretra.android.support.ZenUtils;

public class PayeeGroup extends Group {
    /**
     * Copies an existing group's fields without looking up a title.
     */
    public PayeeGroup(Group another){
        super(another);
    }
    public PayeeGroup(@Nullable  String payee){
	    if (payee==null)
		    payee= "00000000-0000-0000-0000-000000000000";
        switch (payee){
            case "00000000-0000-0000-0000-000000000000":
                title=ZenUtils.getString(R.string.payee_empty);
                break;
            case "00000000-0000-0000-0000-000000000001":
                title=ZenUtils.getString(R.string.filter_transfer);
                break;
            default:
                title=payee;
                break;
        }
        id=payee;
    }
}
