/*
 * Synchronises data for a base and quote instrument pair over a range of PlatformDate values.
 */
package ru.dalretra.mobile.domain.service.instrument;

import range.DateRange;
import ru.dalretra.mobile.platform.PlatformDate;

public interface InstrumentSyncService {
    void syncInstrument(String baseInstrumentId, String quoteInstrumentId, DateRange<PlatformDate> dateRange);
}
