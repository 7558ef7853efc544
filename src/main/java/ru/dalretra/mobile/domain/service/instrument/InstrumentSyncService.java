package ru.dalretra.mobile.domain.service.instrument;

import range.DateRange;

/**
 * Syncs one instrument over the given date range.
 */
public interface InstrumentSyncService {
    void syncInstrument(String id, String value, DateRange range);
}
