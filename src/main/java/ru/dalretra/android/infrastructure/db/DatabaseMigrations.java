package ru.dalretra.android.infrastructure.db;

/**
 * The schema of the app's database, one statement a step: schema version v has run the first
 * VERSIONS[v] statements. Tables keep the columns their table objects read and write; values that
 * SQL compares or sums as numbers are NUMERIC, amounts and rates TEXT (the SQL that compares them
 * casts them to REAL), the rest keep what is stored.
 */
final class DatabaseMigrations {
    static final String[] STATEMENTS = {
        "CREATE TABLE `account` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `instrument` NUMERIC, `type`, "
            + "`balance` NUMERIC, `startBalance` NUMERIC, `title`, `inBalance`, `creditLimit` NUMERIC, `changed` NUMERIC, `archive`, "
            + "`user` NUMERIC, `company` NUMERIC, `enableSMS`, `syncID`, `hidden`, `role` NUMERIC, `capitalization`, `percent` NUMERIC, "
            + "`startDate`, `endDateOffset` NUMERIC, `endDateOffsetInterval`, `payoffStep` NUMERIC, `payoffInterval`, `pluginConnection`, "
            + "`savings`, `totalAmountDue` NUMERIC, `gracePeriodEndDate`, `balanceSyncedData`, `balanceCorrectionType`)",
        "CREATE TABLE `transaction` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `changed` NUMERIC, `comment`, `date`, "
            + "`income` NUMERIC, `incomeAccount`, `incomeInstrument` NUMERIC, `outcome` NUMERIC, `outcomeAccount`, `outcomeInstrument` NUMERIC, "
            + "`latitude` NUMERIC, `longitude` NUMERIC, `opIncome` NUMERIC, `opIncomeInstrument` NUMERIC, `opOutcome` NUMERIC, "
            + "`opOutcomeInstrument` NUMERIC, `payee`, `merchant`, `incomeBankID`, `outcomeBankID`, `tag`, `type_income`, `type_outcome`, "
            + "`payee_original`, `imported` NUMERIC, `user` NUMERIC, `created` NUMERIC, `reminderMarker`, `lowerPayee`, `lowerComment`, "
            + "`mcc` NUMERIC, `state`, `hold`, `qrCode`, `viewed`, `originalMerchantJson`, `source`)",
        "CREATE TABLE `reminder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `income` NUMERIC, "
            + "`outcome` NUMERIC, `changed` NUMERIC, `incomeInstrument` NUMERIC, `outcomeInstrument` NUMERIC, `step` NUMERIC, `points`, `tag`, "
            + "`startDate`, `endDate`, `notify`, `interval`, `incomeAccount`, `outcomeAccount`, `comment`, `payee`, `merchant`, "
            + "`lowerPayee`, `lowerComment`)",
        "CREATE TABLE `reminderMarker` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `date`, "
            + "`income` NUMERIC, `outcome` NUMERIC, `changed` NUMERIC, `incomeInstrument` NUMERIC, `outcomeInstrument` NUMERIC, `state`, "
            + "`reminder`, `incomeAccount`, `outcomeAccount`, `comment`, `payee`, `merchant`, `notify`, `tag`, `isForecast`, "
            + "`lowerPayee`, `lowerComment`)",
        "CREATE TABLE `tag` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `title`, `parent`, `showIncome`, `showOutcome`, "
            + "`user` NUMERIC, `changed` NUMERIC, `manualSort` NUMERIC, `icon`, `budgetIncome`, `budgetOutcome`, `required`, `color` NUMERIC)",
        "CREATE TABLE `merchant` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `title`, `changed` NUMERIC, "
            + "`lowerTitle`)",
        "CREATE TABLE `budget` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `changed` NUMERIC, `tag`, "
            + "`date`, `total`, `income` NUMERIC, `outcome` NUMERIC, `incomeLock`, `outcomeLock`, `isIncomeForecast`, `isOutcomeForecast`)",
        "CREATE TABLE `challenge` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `changed` NUMERIC, `user` NUMERIC, "
            + "`type`, `active`, `settings`)",
        "CREATE TABLE `user` (`id` INTEGER PRIMARY KEY, `country` NUMERIC, `login`, `currency` NUMERIC, `changed` NUMERIC, "
            + "`paidTill` NUMERIC, `parent` NUMERIC, `countryCode`, `paidTillStr`, `subscription`, `email`, `created` NUMERIC, "
            + "`monthStartDay` NUMERIC, `isForecastEnabled`, `planBalanceMode`, `planSettings`)",
        "CREATE TABLE `instrument` (`id` INTEGER PRIMARY KEY, `title`, `shortTitle`, `symbol`, `rate` NUMERIC, `changed` NUMERIC)",
        "CREATE TABLE `instrument_rate` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `changed` NUMERIC, "
            + "`baseInstrument` NUMERIC, `quoteInstrument` NUMERIC, `date`, `rate` NUMERIC)",
        "CREATE TABLE `company` (`id` INTEGER PRIMARY KEY, `user` NUMERIC, `title`, `www`, `is_sponsor`, `is_insurance`, `logo`, "
            + "`rating_expertra`, `rating_nra`, `rating_snp`, `type`, `country` NUMERIC, `regnum`, `fullTitle`, `changed` NUMERIC, "
            + "`static_id`, `lower_title`, `countryCode`)",
        "CREATE TABLE `foreignFormat` (`id` INTEGER PRIMARY KEY, `company` NUMERIC, `regexp`, `columns`, `changed` NUMERIC)",
        "CREATE TABLE `phone` (`id` INTEGER PRIMARY KEY, `company` NUMERIC, `number`)",
        "CREATE TABLE `notification` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `date`, `type` NUMERIC, `shown`, "
            + "`message`)",
        "CREATE TABLE `plugin_connection` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `fatal`, `timestamp` NUMERIC, "
            + "`pluginID`, `company` NUMERIC, `autoImport` NUMERIC, `status` NUMERIC, `successTimestamp` NUMERIC)",
        "CREATE TABLE `sms_table` (`id` TEXT PRIMARY KEY, `sender`, `text`, `time_stamp` NUMERIC, `status` NUMERIC, `transaction`, "
            + "`parsed` NUMERIC, `log`)",
        "CREATE TABLE `transaction_filter` (`id` TEXT PRIMARY KEY, `source` NUMERIC, `type` NUMERIC, `groupPeriod` NUMERIC, "
            + "`fromDate`, `toDate`, `accounts`, `tags`, `excludeTags`, `merchants`, `title`, `lastUsed` NUMERIC, `payees`, `excludedPayees`)",
        "CREATE TABLE `deletion` (`object`, `object_id`, `stamp` NUMERIC, UNIQUE (`object`, `object_id`))",
        // Amounts and rates are TEXT, kept as written: a NUMERIC column stores "123456.78" as REAL, which the cursor
        // reads back as text of six significant digits ("123457"). Each table is made anew and its rows copied over
        // (SQLite can't retype a column; the copy writes a REAL as its text, "123456.78").
        "CREATE TABLE `account_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `instrument` NUMERIC, `type`, "
            + "`balance` TEXT, `startBalance` TEXT, `title`, `inBalance`, `creditLimit` TEXT, `changed` NUMERIC, `archive`, "
            + "`user` NUMERIC, `company` NUMERIC, `enableSMS`, `syncID`, `hidden`, `role` NUMERIC, `capitalization`, `percent` NUMERIC, "
            + "`startDate`, `endDateOffset` NUMERIC, `endDateOffsetInterval`, `payoffStep` NUMERIC, `payoffInterval`, `pluginConnection`, "
            + "`savings`, `totalAmountDue` TEXT, `gracePeriodEndDate`, `balanceSyncedData`, `balanceCorrectionType`)",
        "INSERT INTO `account_text` SELECT * FROM `account`", "DROP TABLE `account`", "ALTER TABLE `account_text` RENAME TO `account`",
        "CREATE TABLE `transaction_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `changed` NUMERIC, `comment`, `date`, "
            + "`income` TEXT, `incomeAccount`, `incomeInstrument` NUMERIC, `outcome` TEXT, `outcomeAccount`, `outcomeInstrument` NUMERIC, "
            + "`latitude` NUMERIC, `longitude` NUMERIC, `opIncome` TEXT, `opIncomeInstrument` NUMERIC, `opOutcome` TEXT, "
            + "`opOutcomeInstrument` NUMERIC, `payee`, `merchant`, `incomeBankID`, `outcomeBankID`, `tag`, `type_income`, `type_outcome`, "
            + "`payee_original`, `imported` NUMERIC, `user` NUMERIC, `created` NUMERIC, `reminderMarker`, `lowerPayee`, `lowerComment`, "
            + "`mcc` NUMERIC, `state`, `hold`, `qrCode`, `viewed`, `originalMerchantJson`, `source`)",
        "INSERT INTO `transaction_text` SELECT * FROM `transaction`", "DROP TABLE `transaction`",
        "ALTER TABLE `transaction_text` RENAME TO `transaction`",
        "CREATE TABLE `reminder_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `income` TEXT, "
            + "`outcome` TEXT, `changed` NUMERIC, `incomeInstrument` NUMERIC, `outcomeInstrument` NUMERIC, `step` NUMERIC, `points`, `tag`, "
            + "`startDate`, `endDate`, `notify`, `interval`, `incomeAccount`, `outcomeAccount`, `comment`, `payee`, `merchant`, "
            + "`lowerPayee`, `lowerComment`)",
        "INSERT INTO `reminder_text` SELECT * FROM `reminder`", "DROP TABLE `reminder`", "ALTER TABLE `reminder_text` RENAME TO `reminder`",
        "CREATE TABLE `reminderMarker_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `date`, "
            + "`income` TEXT, `outcome` TEXT, `changed` NUMERIC, `incomeInstrument` NUMERIC, `outcomeInstrument` NUMERIC, `state`, "
            + "`reminder`, `incomeAccount`, `outcomeAccount`, `comment`, `payee`, `merchant`, `notify`, `tag`, `isForecast`, "
            + "`lowerPayee`, `lowerComment`)",
        "INSERT INTO `reminderMarker_text` SELECT * FROM `reminderMarker`", "DROP TABLE `reminderMarker`",
        "ALTER TABLE `reminderMarker_text` RENAME TO `reminderMarker`",
        "CREATE TABLE `budget_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `user` NUMERIC, `changed` NUMERIC, `tag`, "
            + "`date`, `total`, `income` TEXT, `outcome` TEXT, `incomeLock`, `outcomeLock`, `isIncomeForecast`, `isOutcomeForecast`)",
        "INSERT INTO `budget_text` SELECT * FROM `budget`", "DROP TABLE `budget`", "ALTER TABLE `budget_text` RENAME TO `budget`",
        "CREATE TABLE `instrument_text` (`id` INTEGER PRIMARY KEY, `title`, `shortTitle`, `symbol`, `rate` TEXT, `changed` NUMERIC)",
        "INSERT INTO `instrument_text` SELECT * FROM `instrument`", "DROP TABLE `instrument`",
        "ALTER TABLE `instrument_text` RENAME TO `instrument`",
        "CREATE TABLE `instrument_rate_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT UNIQUE, `changed` NUMERIC, "
            + "`baseInstrument` NUMERIC, `quoteInstrument` NUMERIC, `date`, `rate` TEXT)",
        "INSERT INTO `instrument_rate_text` SELECT * FROM `instrument_rate`", "DROP TABLE `instrument_rate`",
        "ALTER TABLE `instrument_rate_text` RENAME TO `instrument_rate`",
    };

    /** Version v is the first v statements, so each statement is a version. */
    static final int[] VERSIONS = new int[STATEMENTS.length + 1];

    static {
        for (int i = 0; i < VERSIONS.length; i++) VERSIONS[i] = i;
    }

    private DatabaseMigrations() {
    }
}
