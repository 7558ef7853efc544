/*
 * Maps an exchange rate between a base and a quote instrument on a given date to the
 * instrument_rate table and back. Records reach it in two ways: as imported ContentValues, which
 * onBeforeImportObject rewrites before storage, or as Cursor rows read by fromCursor. Objects are
 * written back through toContentValues. The id is not taken from the incoming record. It is built
 * by EntityCompanion.createRateId from the date, wrapped in a CashbackDate, and the two instrument
 * codes, and generateId uses the same derivation.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.b;

import unnamed.CashbackDate;
import unnamed.Entity;
import unnamed.EntityCompanion;
import unnamed.EntityProperty;
import unnamed.InstrumentRateEntity;
import unnamed.JsonBuilder;

public final class InstrumentRate extends ObjectTable {
    /**
     * Column order here is the index order fromCursor reads: id 0, changed 1, baseInstrument 2,
     * quoteInstrument 3, date 4, rate 5, so a query feeding fromCursor must select them in this
     * order.
     */
    public static final String[] columns = {"id", "changed", "baseInstrument", "quoteInstrument", "date", "rate"};
    public static final Map<EntityProperty, String[]> columnForProperty;

    public String baseInstrument;
    public String quoteInstrument;
    public Date date;
    public BigDecimal rate;

    static {
        // Links each entity property to the single column that stores it; the six pairs cover
        // every entry of columns, with changedProperty mapped to the changed column that holds
        // serverStamp.
        Pair[] pairs = new Pair[6];
        pairs[0] = new Pair<>(Entity.idProperty, new String[]{"id"});
        pairs[1] = new Pair<>(Entity.changedProperty, new String[]{"changed"});
        pairs[2] = new Pair<>(InstrumentRateEntity.baseInstrumentProperty, new String[]{"baseInstrument"});
        pairs[3] = new Pair<>(InstrumentRateEntity.quoteInstrumentProperty, new String[]{"quoteInstrument"});
        pairs[4] = new Pair<>(InstrumentRateEntity.dateProperty, new String[]{"date"});
        pairs[5] = new Pair<>(InstrumentRateEntity.rateProperty, new String[]{"rate"});
        columnForProperty = b.c0(pairs);
    }

    public static final String getSQLTable() {
        return "instrument_rate";
    }

    /**
     * Runs on an incoming record before it is stored: the instrument codes are read through
     * getValue and put back under the same keys, then id is set to the value derived from the date
     * and the pair, overwriting any id the record carried.
     */
    public static final ContentValues onBeforeImportObject(SQLiteDatabase db, Context context, ContentValues object) {
        db.getClass();
        context.getClass();
        object.getClass();
        String baseInstrument = (String) getValue(String.class, object, "baseInstrument");
        String quoteInstrument = (String) getValue(String.class, object, "quoteInstrument");
        object.put("baseInstrument", baseInstrument);
        object.put("quoteInstrument", quoteInstrument);
        // Each getClass() call throws NullPointerException when its value is null, so a record
        // missing either code or the date fails here instead of yielding an id built from null
        // parts.
        baseInstrument.getClass();
        quoteInstrument.getClass();
        Object companion = CashbackDate.Companion;
        Date date = (Date) getValue(Date.class, object, "date");
        date.getClass();
        CashbackDate rateDate = new CashbackDate(date);
        InstrumentRateEntity.companion.getClass();
        object.put("id", EntityCompanion.createRateId(rateDate, baseInstrument, quoteInstrument));
        return object;
    }

    @Override
    public final void generateId() {
        // An existing id is kept; only an object without one gets the derived id, which is the
        // same value onBeforeImportObject would compute for the same three fields.
        if (this.id == null) {
            String baseInstrument = this.baseInstrument;
            baseInstrument.getClass();
            String quoteInstrument = this.quoteInstrument;
            quoteInstrument.getClass();
            Date date = this.date;
            date.getClass();
            CashbackDate cashbackDate = new CashbackDate(date);
            InstrumentRateEntity.companion.getClass();
            this.id = EntityCompanion.createRateId(cashbackDate, baseInstrument, quoteInstrument);
        }
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        putValue(values, "id", this.id);
        // The changed column is filled from serverStamp, the mapping that fromContentValues and
        // fromCursor apply in reverse.
        putValue(values, "changed", this.serverStamp);
        putValue(values, "baseInstrument", this.baseInstrument);
        putValue(values, "quoteInstrument", this.quoteInstrument);
        putValue(values, "date", this.date);
        putValue(values, "rate", this.rate);
        return values;
    }

    @Override
    public final void toJson(JsonBuilder object) {
    }

    @Override
    public void fromContentValues(ContentValues object) {
        object.getClass();
        this.id = (String) getValue(String.class, object, "id");
        this.serverStamp = (Long) getValue(long.class, object, "changed");
        this.baseInstrument = (String) getValue(String.class, object, "baseInstrument");
        this.quoteInstrument = (String) getValue(String.class, object, "quoteInstrument");
        this.date = (Date) getValue(Date.class, object, "date");
        this.rate = (BigDecimal) getValue(BigDecimal.class, object, "rate");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        cursor.getClass();
        this.id = (String) readColumn(String.class, cursor, 0);
        this.serverStamp = (Long) readColumn(long.class, cursor, 1);
        this.baseInstrument = (String) readColumn(String.class, cursor, 2);
        this.quoteInstrument = (String) readColumn(String.class, cursor, 3);
        this.date = (Date) readColumn(Date.class, cursor, 4);
        this.rate = (BigDecimal) readColumn(BigDecimal.class, cursor, 5);
    }
}
