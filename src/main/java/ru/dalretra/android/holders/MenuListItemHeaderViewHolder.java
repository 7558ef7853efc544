/*
 * Fills a menu header row once, at construction time, from the user held in SessionCache: a login
 * line, a one-letter avatar and the subscription state. The number of whole days left until the
 * user's paid-till time decides whether the subscription block is shown and whether a trial or
 * subscription countdown text appears. Nothing is rebound later; callers attach click handlers for
 * the subscribe and info buttons afterwards, and the holiday button is exposed so callers can wire
 * it themselves.
 */
package ru.dalretra.android.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.TextView;

public class MenuListItemHeaderViewHolder extends RecyclerView.ViewHolder {
    public View holidayButton;

    /**
     * Threshold in days: a subscribed user with at least this many paid days left does not see the
     * subscription block.
     */
    private final int DAYS_COUNT_BEFORE_ENDING_SUBSCRIPTION = 7;

    @SuppressWarnings("ConstantConditions")
    public MenuListItemHeaderViewHolder(View itemView) {
        super(itemView);

        TextView trialPeriodText = (TextView)itemView.findViewById(R.id.trial_period_text);
        User user = SessionCache.getUser();
        assert user != null;
        // A user with an empty login is shown a "logged in by Google" string here and the letter
        // "G" as the avatar; otherwise the avatar is the upper-cased first letter of the login.
        String loginText = TextUtils.isEmpty(user.login) ? ZenUtils.getString(R.string.main_menu_login_by_google) : user.login;
        ((TextView)itemView.findViewById(R.id.login_text)).setText(loginText);
        ((TextView)itemView.findViewById(R.id.avatar_text)).setText(TextUtils.isEmpty(user.login) ? "G" : user.login.toUpperCase().substring(0, 1));
        // -1 stands for "no paid-till time": it fails both the threshold check and the
        // positive-days check below, so the subscription block stays visible and the countdown
        // text is hidden.
        long restOfSubscription = -1;
        if (user.paidTill != null) {
            // paidTill is multiplied by 1000, which treats it as seconds since the epoch and gives
            // the milliseconds that Date expects.
            restOfSubscription = ZenDate.getIntervalInDays(new Date(), new Date(user.paidTill * 1000));
        }
        // The block is hidden only for a subscribed user with 7 or more days left. With a
        // subscription and 10 days it is hidden, with 3 days it is shown, and without a
        // subscription it is always shown.
        itemView.findViewById(R.id.subscription_layout).setVisibility(user.subscription != null && restOfSubscription >= DAYS_COUNT_BEFORE_ENDING_SUBSCRIPTION ? View.GONE : View.VISIBLE);
        if (restOfSubscription > 0) {
            trialPeriodText.setVisibility(View.VISIBLE);
            // The day count fills the format string: users without a subscription get the trial
            // wording, subscribed users get the subscription wording.
            trialPeriodText.setText(ZenUtils.getString(user.subscription == null ? R.string.main_menu_trial_text : R.string.main_menu_subscription_text, restOfSubscription));
        } else trialPeriodText.setVisibility(View.GONE);
        holidayButton = itemView.findViewById(R.id.holiday_button);
    }

    public void setOnSubscribeButtonClickListener(View.OnClickListener listener) {
        itemView.findViewById(R.id.subscribe_button).setOnClickListener(listener);
    }

    public void setOnInfoButtonClickListener(View.OnClickListener listener) {
        itemView.findViewById(R.id.info_button).setOnClickListener(listener);
    }
}
