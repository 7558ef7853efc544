/*
 * Abstract builder that pairs an int type code with a factory creating a row value for a given
 * date.
 */
package ru.dalretra.mobile.domain.service.transactions.model;

import ru.dalretra.mobile.platform.PlatformDate;

public abstract class TimelineRowBuilder {
    public abstract int getType();
    public abstract TimelineRowValue createRow(PlatformDate platformDate);
}
