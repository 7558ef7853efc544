/*
 * Maps one row of the SQLite "tag" table to and from ContentValues, a Cursor and JSON, and adds
 * static helpers that turn a tag's stored colour and icon name into values the UI can draw. The
 * parent field holds another tag's id, and every hierarchy method (getParent, getChildren,
 * getChildIds, hasChildren, getFullTitle, compareHierarchy) resolves it against the in-memory
 * SessionCache rather than the database. The setters mark the object for a pending update only
 * when a value really changes. Before deletion, the budget rows of the tag and of its direct
 * children are removed, and then the child tags themselves.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.graphics.ColorUtils;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import delegates.PropertyKey;
import ru.dalretra.android.R;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.model.ManagedObject;
import ru.dalretra.mobile.domain.model.entity.Tag2;

public class Tag extends ObjectTable {

    /**
     * The position of each name matches the index fromCursor reads it from, with id at 0 through
     * color at 12, so reordering this array alone would shift every field read from a cursor. The
     * "changed" column is kept in the inherited stamp field.
     */
    protected static String[] columns = {"id", "title", "parent", "showIncome", "showOutcome", "user", "changed", "manualSort", "icon", "budgetIncome", "budgetOutcome", "required", "color"};
    /**
     * Raw map from icon name to drawable resource Integer. It is empty until the first
     * getIconResId call fills it, and it is public, static and mutable.
     */
    public static Map drawableIds;
    /**
     * Reverse of drawableIds, from drawable resource Integer to icon name. It is filled on the
     * first getIconName call.
     */
    public static Map drawableNames;
    /**
     * Ties domain property keys to the column names that back them. Only ten properties are
     * registered, so user, manualSort and required have no entry here.
     */
    protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<>();

    public String title;
    public String parent;
    public Boolean showIncome;
    public Boolean showOutcome;
    public Boolean budgetIncome;
    public Boolean budgetOutcome;
    public Long user;
    public Long manualSort;
    public String icon;
    public Long color;
    public Boolean required;

    static {
        // id and changed use the generic ManagedObject keys, and the remaining eight use Tag2
        // accessors. Each key maps to a one-element column array.
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
        columnForProperty.put(Tag2.Companion.getTitleAccessor(), new String[]{"title"});
        columnForProperty.put(Tag2.Companion.getParentAccessor(), new String[]{"parent"});
        columnForProperty.put(Tag2.Companion.isIncomeAccessor(), new String[]{"showIncome"});
        columnForProperty.put(Tag2.Companion.isOutcomeAccessor(), new String[]{"showOutcome"});
        columnForProperty.put(Tag2.Companion.getIconAccessor(), new String[]{"icon"});
        columnForProperty.put(Tag2.Companion.isVisibleInIncomeBudgetAccessor(), new String[]{"budgetIncome"});
        columnForProperty.put(Tag2.Companion.isVisibleInOutcomeBudgetAccessor(), new String[]{"budgetOutcome"});
        columnForProperty.put(Tag2.Companion.getColorAccessor(), new String[]{"color"});
    }

    /**
     * A new tag starts visible for outcome but not income, with manual sort 0 and not required.
     * budgetIncome, budgetOutcome, icon and color are left null.
     */
    public Tag() {
        super();
        showIncome = false;
        showOutcome = true;
        manualSort = 0L;
        required = false;
        // Any exception from the session lookup is swallowed so construction cannot fail. The
        // resulting null user is filled later by toContentValues or writeJson, which call the same
        // lookup again.
        try {
            user = SessionCache.getDefaultInstrumentLid();
        } catch (Exception ignored) {
            user = null;
        }
    }

    /**
     * Sets only the id. Unlike the no-argument constructor, every flag here stays null until it is
     * loaded or until writeJson or copyFrom supplies defaults.
     */
    public Tag(String id) {
        super(id);
    }

    /**
     * Same table name that onBeforeDelete writes literally into its SQL.
     */
    public static String getSQLTable() {
        return "tag";
    }

    /**
     * Each colour helper works the same way. It takes the nullable stored colour, keeps the low 32
     * bits via intValue as an ARGB int, and passes that through ZenUtils.adjustColorForTheme; null
     * falls back to a fixed colour resource. This one falls back to the token background resource.
     */
    public static int getTokenBackgroundColor(Long nullableBackColor) {
        if (nullableBackColor != null) {
            return ZenUtils.adjustColorForTheme(nullableBackColor.intValue());
        } else {
            return ZenUtils.getResourceColor(R.color.tag_token_bg);
        }
    }

    /**
     * Same path as getTokenBackgroundColor, but null falls back to the icon background resource
     * instead.
     */
    public static int getIconBackgroundColor(Long nullableBackColor) {
        if (nullableBackColor != null) {
            return ZenUtils.adjustColorForTheme(nullableBackColor.intValue());
        } else {
            return ZenUtils.getResourceColor(R.color.tag_icon_bg);
        }
    }

    /**
     * Whatever adjustColorForTheme returns has its alpha byte replaced by 180 of 255 (0xB4, about
     * 71% opacity), while the RGB part is kept. The null fallback resource is returned as is,
     * without that alpha change.
     */
    public static int getSeparatorColor(Long nullableBackColor) {
        if (nullableBackColor != null) {
            return ColorUtils.setAlphaComponent(ZenUtils.adjustColorForTheme(nullableBackColor.intValue()), 180);
        } else {
            return ZenUtils.getResourceColor(R.color.separator_border);
        }
    }

    /**
     * Foreground colour for the icon glyph. It follows the same adjust-or-fallback rule, with the
     * tag_icon resource as the fallback.
     */
    public static int getIconColor(Long nullableColor) {
        if (nullableColor != null) {
            return ZenUtils.adjustColorForTheme(nullableColor.intValue());
        } else {
            return ZenUtils.getResourceColor(R.color.tag_icon);
        }
    }

    /**
     * Pure cache lookup; no database query is made here.
     */
    public static Tag findById(String id) {
        return SessionCache.getTagById(id);
    }

    /** The name under which the plan icons, tag grid and operation rows look an icon up. */
    public static Integer getIconResourceId(String icon) {
        // Forwards to getIconResId, so null, empty and unknown names give the same null result.
        return getIconResId(icon);
    }

    /**
     * Converts a stored icon name to a drawable resource. The drawable name is the icon name with
     * an "a" prefix, so "1006_pizza" gives R.drawable.a1006_pizza. The table is built on the first
     * call, even when that call passes null.
     */
    public static Integer getIconResId(String icon) {
        // Lazy fill. Later calls skip this block and only do the map lookup below.
        if (drawableIds == null) {
            drawableIds = new HashMap();
            drawableIds.put("1001_bunch_ingredients", R.drawable.a1001_bunch_ingredients);
            drawableIds.put("1002_diningroom", R.drawable.a1002_diningroom);
            drawableIds.put("1003_bottle_of_water", R.drawable.a1003_bottle_of_water);
            drawableIds.put("1004_wine_bottle", R.drawable.a1004_wine_bottle);
            drawableIds.put("1005_doughnut", R.drawable.a1005_doughnut);
            drawableIds.put("1006_pizza", R.drawable.a1006_pizza);
            drawableIds.put("1007_hamburger", R.drawable.a1007_hamburger);
            drawableIds.put("1008_lunch", R.drawable.a1008_lunch);
            drawableIds.put("1009_deliver", R.drawable.a1009_deliver);
            drawableIds.put("1010_banana", R.drawable.a1010_banana);
            drawableIds.put("1011_tomato", R.drawable.a1011_tomato);
            drawableIds.put("1012_cocktail", R.drawable.a1012_cocktail);
            drawableIds.put("1013_sushi", R.drawable.a1013_sushi);
            drawableIds.put("1014_bakery", R.drawable.a1014_bakery);
            drawableIds.put("1015_corkscrew", R.drawable.a1015_corkscrew);
            drawableIds.put("1016_coffee_cup", R.drawable.a1016_coffee_cup);
            drawableIds.put("1017_coffee_outdoor", R.drawable.a1017_coffee_outdoor);
            drawableIds.put("1018_meat", R.drawable.a1018_meat);
            drawableIds.put("1019_milk", R.drawable.a1019_milk);
            drawableIds.put("2001_beer", R.drawable.a2001_beer);
            drawableIds.put("2002_dancing", R.drawable.a2002_dancing);
            drawableIds.put("2003_film_reel", R.drawable.a2003_film_reel);
            drawableIds.put("2004_champagne", R.drawable.a2004_champagne);
            drawableIds.put("2005_birthday", R.drawable.a2005_birthday);
            drawableIds.put("2006_candy", R.drawable.a2006_candy);
            drawableIds.put("2007_controller", R.drawable.a2007_controller);
            drawableIds.put("2008_books", R.drawable.a2008_books);
            drawableIds.put("2009_dice", R.drawable.a2009_dice);
            drawableIds.put("2010_theatre_mask", R.drawable.a2010_theatre_mask);
            drawableIds.put("2011_fishing_hook", R.drawable.a2011_fishing_hook);
            drawableIds.put("2012_gallery", R.drawable.a2012_gallery);
            drawableIds.put("2013_scooter", R.drawable.a2013_scooter);
            drawableIds.put("2014_tickets", R.drawable.a2014_tickets);
            drawableIds.put("2015_sewing", R.drawable.a2015_sewing);
            drawableIds.put("2016_hunt", R.drawable.a2016_hunt);
            drawableIds.put("2017_club", R.drawable.a2017_club);
            drawableIds.put("2501_hand_biceps", R.drawable.a2501_hand_biceps);
            drawableIds.put("2502_football", R.drawable.a2502_football);
            drawableIds.put("2503_swimming", R.drawable.a2503_swimming);
            drawableIds.put("2504_ping_pong", R.drawable.a2504_ping_pong);
            drawableIds.put("2505_paint_palette", R.drawable.a2505_paint_palette);
            drawableIds.put("2506_fitness", R.drawable.a2506_fitness);
            drawableIds.put("2507_guitar", R.drawable.a2507_guitar);
            drawableIds.put("2508_headphones", R.drawable.a2508_headphones);
            drawableIds.put("2509_brushes_and_pencil", R.drawable.a2509_brushes_and_pencil);
            drawableIds.put("2510_skating", R.drawable.a2510_skating);
            drawableIds.put("2511_drums", R.drawable.a2511_drums);
            drawableIds.put("2512_microphone", R.drawable.a2512_microphone);
            drawableIds.put("2901_christian", R.drawable.a2901_christian);
            drawableIds.put("2902_russian", R.drawable.a2902_russian);
            drawableIds.put("2903_ramadan", R.drawable.a2903_ramadan);
            drawableIds.put("2904_judaism", R.drawable.a2904_judaism);
            drawableIds.put("2905_religion", R.drawable.a2905_religion);
            drawableIds.put("2906_esoterica", R.drawable.a2906_esoterica);
            drawableIds.put("3001_bus2", R.drawable.a3001_bus2);
            drawableIds.put("3002_cars", R.drawable.a3002_cars);
            drawableIds.put("3003_bicycle", R.drawable.a3003_bicycle);
            drawableIds.put("3004_motorcycle", R.drawable.a3004_motorcycle);
            drawableIds.put("3004_taxi", R.drawable.a3004_taxi);
            drawableIds.put("3005_train", R.drawable.a3005_train);
            drawableIds.put("3006_invalid", R.drawable.a3006_invalid);
            drawableIds.put("3007_metro", R.drawable.a3007_metro);
            drawableIds.put("3008_car_repair", R.drawable.a3008_car_repair);
            drawableIds.put("3009_heavy_car", R.drawable.a3009_heavy_car);
            drawableIds.put("3010_bus", R.drawable.a3010_bus);
            drawableIds.put("3011_car_wash", R.drawable.a3011_car_wash);
            drawableIds.put("3501_gas_station", R.drawable.a3501_gas_station);
            drawableIds.put("3502_work", R.drawable.a3502_work);
            drawableIds.put("3503_parking", R.drawable.a3503_parking);
            drawableIds.put("3504_hotel", R.drawable.a3504_hotel);
            drawableIds.put("3505_gasoline", R.drawable.a3505_gasoline);
            drawableIds.put("3506_marketing", R.drawable.a3506_marketing);
            drawableIds.put("4001_airport", R.drawable.a4001_airport);
            drawableIds.put("4002_beach", R.drawable.a4002_beach);
            drawableIds.put("4501_phone2", R.drawable.a4501_phone2);
            drawableIds.put("5001_coat", R.drawable.a5001_coat);
            drawableIds.put("5002_shoe_woman", R.drawable.a5002_shoe_woman);
            drawableIds.put("5003_portrait_mode", R.drawable.a5003_portrait_mode);
            drawableIds.put("5004_barbers_scissors", R.drawable.a5004_barbers_scissors);
            drawableIds.put("5005_perfume", R.drawable.a5005_perfume);
            drawableIds.put("5006_shopping", R.drawable.a5006_shopping);
            drawableIds.put("5007_cosmetic", R.drawable.a5007_cosmetic);
            drawableIds.put("5008_glasses", R.drawable.a5008_glasses);
            drawableIds.put("5009_rings", R.drawable.a5009_rings);
            drawableIds.put("5010_spa", R.drawable.a5010_spa);
            drawableIds.put("5011_sneekers", R.drawable.a5011_sneekers);
            drawableIds.put("5012_man_shoe", R.drawable.a5012_man_shoe);
            drawableIds.put("5013_jeans", R.drawable.a5013_jeans);
            drawableIds.put("5014_dress", R.drawable.a5014_dress);
            drawableIds.put("5015_lipstick", R.drawable.a5015_lipstick);
            drawableIds.put("5016_manicure", R.drawable.a5016_manicure);
            drawableIds.put("5017_mirror", R.drawable.a5017_mirror);
            drawableIds.put("5400_garage", R.drawable.a5400_garage);
            drawableIds.put("5401_exterior", R.drawable.a5401_exterior);
            drawableIds.put("5402_bath", R.drawable.a5402_bath);
            drawableIds.put("5403_broom", R.drawable.a5403_broom);
            drawableIds.put("5404_paint_roller", R.drawable.a5404_paint_roller);
            drawableIds.put("5405_toothbrush", R.drawable.a5405_toothbrush);
            drawableIds.put("5406_cleaning", R.drawable.a5406_cleaning);
            drawableIds.put("5407_gas", R.drawable.a5407_gas);
            drawableIds.put("5408_radiator", R.drawable.a5408_radiator);
            drawableIds.put("5409_water", R.drawable.a5409_water);
            drawableIds.put("5501_armchair", R.drawable.a5501_armchair);
            drawableIds.put("5502_retro_tv", R.drawable.a5502_retro_tv);
            drawableIds.put("5503_electrical", R.drawable.a5503_electrical);
            drawableIds.put("5504_electric_teapot", R.drawable.a5504_electric_teapot);
            drawableIds.put("5505_laptop", R.drawable.a5505_laptop);
            drawableIds.put("5506_mobile", R.drawable.a5506_mobile);
            drawableIds.put("5507_lamp", R.drawable.a5507_lamp);
            drawableIds.put("5508_coffee_maker", R.drawable.a5508_coffee_maker);
            drawableIds.put("5509_camera", R.drawable.a5509_camera);
            drawableIds.put("5510_potted_plant", R.drawable.a5510_potted_plant);
            drawableIds.put("5511_washing_machine", R.drawable.a5511_washing_machine);
            drawableIds.put("6001_children", R.drawable.a6001_children);
            drawableIds.put("6002_stroller", R.drawable.a6002_stroller);
            drawableIds.put("6003_carousel", R.drawable.a6003_carousel);
            drawableIds.put("6003_man", R.drawable.a6003_man);
            drawableIds.put("6004_family", R.drawable.a6004_family);
            drawableIds.put("6004_woman", R.drawable.a6004_woman);
            drawableIds.put("6005_teddy_bear", R.drawable.a6005_teddy_bear);
            drawableIds.put("6501_doctor_suitecase", R.drawable.a6501_doctor_suitecase);
            drawableIds.put("6502_pill", R.drawable.a6502_pill);
            drawableIds.put("6503_doctor", R.drawable.a6503_doctor);
            drawableIds.put("6504_heart", R.drawable.a6504_heart);
            drawableIds.put("6505_smoking", R.drawable.a6505_smoking);
            drawableIds.put("6506_dantist", R.drawable.a6506_dantist);
            drawableIds.put("6507_psycology", R.drawable.a6507_psycology);
            drawableIds.put("6508_pill_glass", R.drawable.a6508_pill_glass);
            drawableIds.put("7001_gift", R.drawable.a7001_gift);
            drawableIds.put("7002_charity", R.drawable.a7002_charity);
            drawableIds.put("7002_literature", R.drawable.a7002_literature);
            drawableIds.put("7501_tree", R.drawable.a7501_tree);
            drawableIds.put("7502_campfire", R.drawable.a7502_campfire);
            drawableIds.put("7503_flower", R.drawable.a7503_flower);
            drawableIds.put("7504_tourist", R.drawable.a7504_tourist);
            drawableIds.put("7505_mountain_courort", R.drawable.a7505_mountain_courort);
            drawableIds.put("7901_cat", R.drawable.a7901_cat);
            drawableIds.put("7902_dog", R.drawable.a7902_dog);
            drawableIds.put("7903_fish", R.drawable.a7903_fish);
            drawableIds.put("7904_parrot", R.drawable.a7904_parrot);
            drawableIds.put("7905_reptile", R.drawable.a7905_reptile);
            drawableIds.put("7906_hamster", R.drawable.a7906_hamster);
            drawableIds.put("8001_question", R.drawable.a8001_question);
            drawableIds.put("8002_globe", R.drawable.a8002_globe);
            drawableIds.put("8003_internet_explorer", R.drawable.a8003_internet_explorer);
            drawableIds.put("8004_musical", R.drawable.a8004_musical);
            drawableIds.put("8501_factory", R.drawable.a8501_factory);
            drawableIds.put("8502_training", R.drawable.a8502_training);
            drawableIds.put("8503_handshake", R.drawable.a8503_handshake);
            drawableIds.put("9001_cash_receiving", R.drawable.a9001_cash_receiving);
            drawableIds.put("9002_money_bag", R.drawable.a9002_money_bag);
            drawableIds.put("9003_banknotes", R.drawable.a9003_banknotes);
            drawableIds.put("9004_wallet", R.drawable.a9004_wallet);
            drawableIds.put("9005_gold_bars", R.drawable.a9005_gold_bars);
            drawableIds.put("9006_safe", R.drawable.a9006_safe);
            drawableIds.put("9007_tax", R.drawable.a9007_tax);
            drawableIds.put("9008_give_money", R.drawable.a9008_give_money);
            drawableIds.put("9009_credit_card", R.drawable.a9009_credit_card);
            drawableIds.put("9010_coin_piggy", R.drawable.a9010_coin_piggy);
            drawableIds.put("9011_mortgage", R.drawable.a9011_mortgage);
            drawableIds.put("9012_credit", R.drawable.a9012_credit);
            drawableIds.put("9013_portfolio", R.drawable.a9013_portfolio);
            drawableIds.put("9014_percentage", R.drawable.a9014_percentage);
            drawableIds.put("9015_police", R.drawable.a9015_police);
            drawableIds.put("9501_dollar", R.drawable.a9501_dollar);
            drawableIds.put("9502_euro", R.drawable.a9502_euro);
            drawableIds.put("9503_bitcoin", R.drawable.a9503_bitcoin);
        }
        // Null or empty names return null before any lookup, so callers must handle a null
        // Integer, not only a missing icon.
        if (icon == null || icon.length() == 0)
            return null;
        // A name not in the table, such as a misspelled one, also yields null. The cast only
        // narrows the raw map's Object values, which are all Integers from R.drawable.
        return (Integer) drawableIds.get(icon);
    }

    /**
     * Inverse of getIconResId, used to turn a chosen drawable back into the name stored in the
     * icon column. For example, getIconName(getIconResId("1006_pizza")) returns "1006_pizza".
     */
    public static String getIconName(int resId) {
        // Filled once, on the first call, independently of drawableIds. An icon added to one table
        // has to be added to the other for a round trip to work.
        if (drawableNames == null) {
            drawableNames = new HashMap<>();
            drawableNames.put(R.drawable.a1001_bunch_ingredients, "1001_bunch_ingredients");
            drawableNames.put(R.drawable.a1002_diningroom, "1002_diningroom");
            drawableNames.put(R.drawable.a1003_bottle_of_water, "1003_bottle_of_water");
            drawableNames.put(R.drawable.a1004_wine_bottle, "1004_wine_bottle");
            drawableNames.put(R.drawable.a1005_doughnut, "1005_doughnut");
            drawableNames.put(R.drawable.a1006_pizza, "1006_pizza");
            drawableNames.put(R.drawable.a1007_hamburger, "1007_hamburger");
            drawableNames.put(R.drawable.a1008_lunch, "1008_lunch");
            drawableNames.put(R.drawable.a1009_deliver, "1009_deliver");
            drawableNames.put(R.drawable.a1010_banana, "1010_banana");
            drawableNames.put(R.drawable.a1011_tomato, "1011_tomato");
            drawableNames.put(R.drawable.a1012_cocktail, "1012_cocktail");
            drawableNames.put(R.drawable.a1013_sushi, "1013_sushi");
            drawableNames.put(R.drawable.a1014_bakery, "1014_bakery");
            drawableNames.put(R.drawable.a1015_corkscrew, "1015_corkscrew");
            drawableNames.put(R.drawable.a1016_coffee_cup, "1016_coffee_cup");
            drawableNames.put(R.drawable.a1017_coffee_outdoor, "1017_coffee_outdoor");
            drawableNames.put(R.drawable.a1018_meat, "1018_meat");
            drawableNames.put(R.drawable.a1019_milk, "1019_milk");
            drawableNames.put(R.drawable.a2001_beer, "2001_beer");
            drawableNames.put(R.drawable.a2002_dancing, "2002_dancing");
            drawableNames.put(R.drawable.a2003_film_reel, "2003_film_reel");
            drawableNames.put(R.drawable.a2004_champagne, "2004_champagne");
            drawableNames.put(R.drawable.a2005_birthday, "2005_birthday");
            drawableNames.put(R.drawable.a2006_candy, "2006_candy");
            drawableNames.put(R.drawable.a2007_controller, "2007_controller");
            drawableNames.put(R.drawable.a2008_books, "2008_books");
            drawableNames.put(R.drawable.a2009_dice, "2009_dice");
            drawableNames.put(R.drawable.a2010_theatre_mask, "2010_theatre_mask");
            drawableNames.put(R.drawable.a2011_fishing_hook, "2011_fishing_hook");
            drawableNames.put(R.drawable.a2012_gallery, "2012_gallery");
            drawableNames.put(R.drawable.a2013_scooter, "2013_scooter");
            drawableNames.put(R.drawable.a2014_tickets, "2014_tickets");
            drawableNames.put(R.drawable.a2015_sewing, "2015_sewing");
            drawableNames.put(R.drawable.a2016_hunt, "2016_hunt");
            drawableNames.put(R.drawable.a2017_club, "2017_club");
            drawableNames.put(R.drawable.a2501_hand_biceps, "2501_hand_biceps");
            drawableNames.put(R.drawable.a2502_football, "2502_football");
            drawableNames.put(R.drawable.a2503_swimming, "2503_swimming");
            drawableNames.put(R.drawable.a2504_ping_pong, "2504_ping_pong");
            drawableNames.put(R.drawable.a2505_paint_palette, "2505_paint_palette");
            drawableNames.put(R.drawable.a2506_fitness, "2506_fitness");
            drawableNames.put(R.drawable.a2507_guitar, "2507_guitar");
            drawableNames.put(R.drawable.a2508_headphones, "2508_headphones");
            drawableNames.put(R.drawable.a2509_brushes_and_pencil, "2509_brushes_and_pencil");
            drawableNames.put(R.drawable.a2510_skating, "2510_skating");
            drawableNames.put(R.drawable.a2511_drums, "2511_drums");
            drawableNames.put(R.drawable.a2512_microphone, "2512_microphone");
            drawableNames.put(R.drawable.a2901_christian, "2901_christian");
            drawableNames.put(R.drawable.a2902_russian, "2902_russian");
            drawableNames.put(R.drawable.a2903_ramadan, "2903_ramadan");
            drawableNames.put(R.drawable.a2904_judaism, "2904_judaism");
            drawableNames.put(R.drawable.a2905_religion, "2905_religion");
            drawableNames.put(R.drawable.a2906_esoterica, "2906_esoterica");
            drawableNames.put(R.drawable.a3001_bus2, "3001_bus2");
            drawableNames.put(R.drawable.a3002_cars, "3002_cars");
            drawableNames.put(R.drawable.a3003_bicycle, "3003_bicycle");
            drawableNames.put(R.drawable.a3004_motorcycle, "3004_motorcycle");
            drawableNames.put(R.drawable.a3004_taxi, "3004_taxi");
            drawableNames.put(R.drawable.a3005_train, "3005_train");
            drawableNames.put(R.drawable.a3006_invalid, "3006_invalid");
            drawableNames.put(R.drawable.a3007_metro, "3007_metro");
            drawableNames.put(R.drawable.a3008_car_repair, "3008_car_repair");
            drawableNames.put(R.drawable.a3009_heavy_car, "3009_heavy_car");
            drawableNames.put(R.drawable.a3010_bus, "3010_bus");
            drawableNames.put(R.drawable.a3011_car_wash, "3011_car_wash");
            drawableNames.put(R.drawable.a3501_gas_station, "3501_gas_station");
            drawableNames.put(R.drawable.a3502_work, "3502_work");
            drawableNames.put(R.drawable.a3503_parking, "3503_parking");
            drawableNames.put(R.drawable.a3504_hotel, "3504_hotel");
            drawableNames.put(R.drawable.a3505_gasoline, "3505_gasoline");
            drawableNames.put(R.drawable.a3506_marketing, "3506_marketing");
            drawableNames.put(R.drawable.a4001_airport, "4001_airport");
            drawableNames.put(R.drawable.a4002_beach, "4002_beach");
            drawableNames.put(R.drawable.a4501_phone2, "4501_phone2");
            drawableNames.put(R.drawable.a5001_coat, "5001_coat");
            drawableNames.put(R.drawable.a5002_shoe_woman, "5002_shoe_woman");
            drawableNames.put(R.drawable.a5003_portrait_mode, "5003_portrait_mode");
            drawableNames.put(R.drawable.a5004_barbers_scissors, "5004_barbers_scissors");
            drawableNames.put(R.drawable.a5005_perfume, "5005_perfume");
            drawableNames.put(R.drawable.a5006_shopping, "5006_shopping");
            drawableNames.put(R.drawable.a5007_cosmetic, "5007_cosmetic");
            drawableNames.put(R.drawable.a5008_glasses, "5008_glasses");
            drawableNames.put(R.drawable.a5009_rings, "5009_rings");
            drawableNames.put(R.drawable.a5010_spa, "5010_spa");
            drawableNames.put(R.drawable.a5011_sneekers, "5011_sneekers");
            drawableNames.put(R.drawable.a5012_man_shoe, "5012_man_shoe");
            drawableNames.put(R.drawable.a5013_jeans, "5013_jeans");
            drawableNames.put(R.drawable.a5014_dress, "5014_dress");
            drawableNames.put(R.drawable.a5015_lipstick, "5015_lipstick");
            drawableNames.put(R.drawable.a5016_manicure, "5016_manicure");
            drawableNames.put(R.drawable.a5017_mirror, "5017_mirror");
            drawableNames.put(R.drawable.a5400_garage, "5400_garage");
            drawableNames.put(R.drawable.a5401_exterior, "5401_exterior");
            drawableNames.put(R.drawable.a5402_bath, "5402_bath");
            drawableNames.put(R.drawable.a5403_broom, "5403_broom");
            drawableNames.put(R.drawable.a5404_paint_roller, "5404_paint_roller");
            drawableNames.put(R.drawable.a5405_toothbrush, "5405_toothbrush");
            drawableNames.put(R.drawable.a5406_cleaning, "5406_cleaning");
            drawableNames.put(R.drawable.a5407_gas, "5407_gas");
            drawableNames.put(R.drawable.a5408_radiator, "5408_radiator");
            drawableNames.put(R.drawable.a5409_water, "5409_water");
            drawableNames.put(R.drawable.a5501_armchair, "5501_armchair");
            drawableNames.put(R.drawable.a5502_retro_tv, "5502_retro_tv");
            drawableNames.put(R.drawable.a5503_electrical, "5503_electrical");
            drawableNames.put(R.drawable.a5504_electric_teapot, "5504_electric_teapot");
            drawableNames.put(R.drawable.a5505_laptop, "5505_laptop");
            drawableNames.put(R.drawable.a5506_mobile, "5506_mobile");
            drawableNames.put(R.drawable.a5507_lamp, "5507_lamp");
            drawableNames.put(R.drawable.a5508_coffee_maker, "5508_coffee_maker");
            drawableNames.put(R.drawable.a5509_camera, "5509_camera");
            drawableNames.put(R.drawable.a5510_potted_plant, "5510_potted_plant");
            drawableNames.put(R.drawable.a5511_washing_machine, "5511_washing_machine");
            drawableNames.put(R.drawable.a6001_children, "6001_children");
            drawableNames.put(R.drawable.a6002_stroller, "6002_stroller");
            drawableNames.put(R.drawable.a6003_carousel, "6003_carousel");
            drawableNames.put(R.drawable.a6003_man, "6003_man");
            drawableNames.put(R.drawable.a6004_family, "6004_family");
            drawableNames.put(R.drawable.a6004_woman, "6004_woman");
            drawableNames.put(R.drawable.a6005_teddy_bear, "6005_teddy_bear");
            drawableNames.put(R.drawable.a6501_doctor_suitecase, "6501_doctor_suitecase");
            drawableNames.put(R.drawable.a6502_pill, "6502_pill");
            drawableNames.put(R.drawable.a6503_doctor, "6503_doctor");
            drawableNames.put(R.drawable.a6504_heart, "6504_heart");
            drawableNames.put(R.drawable.a6505_smoking, "6505_smoking");
            drawableNames.put(R.drawable.a6506_dantist, "6506_dantist");
            drawableNames.put(R.drawable.a6507_psycology, "6507_psycology");
            drawableNames.put(R.drawable.a6508_pill_glass, "6508_pill_glass");
            drawableNames.put(R.drawable.a7001_gift, "7001_gift");
            drawableNames.put(R.drawable.a7002_charity, "7002_charity");
            drawableNames.put(R.drawable.a7002_literature, "7002_literature");
            drawableNames.put(R.drawable.a7501_tree, "7501_tree");
            drawableNames.put(R.drawable.a7502_campfire, "7502_campfire");
            drawableNames.put(R.drawable.a7503_flower, "7503_flower");
            drawableNames.put(R.drawable.a7504_tourist, "7504_tourist");
            drawableNames.put(R.drawable.a7505_mountain_courort, "7505_mountain_courort");
            drawableNames.put(R.drawable.a7901_cat, "7901_cat");
            drawableNames.put(R.drawable.a7902_dog, "7902_dog");
            drawableNames.put(R.drawable.a7903_fish, "7903_fish");
            drawableNames.put(R.drawable.a7904_parrot, "7904_parrot");
            drawableNames.put(R.drawable.a7905_reptile, "7905_reptile");
            drawableNames.put(R.drawable.a7906_hamster, "7906_hamster");
            drawableNames.put(R.drawable.a8001_question, "8001_question");
            drawableNames.put(R.drawable.a8002_globe, "8002_globe");
            drawableNames.put(R.drawable.a8003_internet_explorer, "8003_internet_explorer");
            drawableNames.put(R.drawable.a8004_musical, "8004_musical");
            drawableNames.put(R.drawable.a8501_factory, "8501_factory");
            drawableNames.put(R.drawable.a8502_training, "8502_training");
            drawableNames.put(R.drawable.a8503_handshake, "8503_handshake");
            drawableNames.put(R.drawable.a9001_cash_receiving, "9001_cash_receiving");
            drawableNames.put(R.drawable.a9002_money_bag, "9002_money_bag");
            drawableNames.put(R.drawable.a9003_banknotes, "9003_banknotes");
            drawableNames.put(R.drawable.a9004_wallet, "9004_wallet");
            drawableNames.put(R.drawable.a9005_gold_bars, "9005_gold_bars");
            drawableNames.put(R.drawable.a9006_safe, "9006_safe");
            drawableNames.put(R.drawable.a9007_tax, "9007_tax");
            drawableNames.put(R.drawable.a9008_give_money, "9008_give_money");
            drawableNames.put(R.drawable.a9009_credit_card, "9009_credit_card");
            drawableNames.put(R.drawable.a9010_coin_piggy, "9010_coin_piggy");
            drawableNames.put(R.drawable.a9011_mortgage, "9011_mortgage");
            drawableNames.put(R.drawable.a9012_credit, "9012_credit");
            drawableNames.put(R.drawable.a9013_portfolio, "9013_portfolio");
            drawableNames.put(R.drawable.a9014_percentage, "9014_percentage");
            drawableNames.put(R.drawable.a9015_police, "9015_police");
            drawableNames.put(R.drawable.a9501_dollar, "9501_dollar");
            drawableNames.put(R.drawable.a9502_euro, "9502_euro");
            drawableNames.put(R.drawable.a9503_bitcoin, "9503_bitcoin");
        }
        // The int argument is boxed to Integer so that it equals the boxed R constants used as
        // keys. An id with no entry returns null.
        return (String) drawableNames.get(resId);
    }

    /**
     * Probes whether a stored colour is usable. If adjustColorForTheme accepts its int value, the
     * same Long is returned; if it throws, null is returned. A null input also gives null, because
     * color.intValue() throws NullPointerException, which the catch absorbs. Loaders run colours
     * through this so that an unusable value becomes null and the colour helpers use their
     * resource fallbacks.
     */
    public Long validColor(Long color) {
        try {
            // The adjusted result is discarded. Only whether the call throws matters.
            ZenUtils.adjustColorForTheme(color.intValue());
            return color;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Сравнение отношения иерархии
     *
     * @param rOther объект, с которым производится сравнение
     * @return отрицательное число, если этот объект должен находиться раньше; положительное, если после; 0 при равенстве
     */
    public int compareHierarchy(final Tag rOther) {
        // A direct parent always sorts before its child. If this tag's parent is rOther, the
        // result is 1; if rOther's parent is this tag, it is -1. For example, with "Food" the
        // parent of "Cafe", Cafe.compareHierarchy(Food) returns 1.
        if (parent != null && parent.equals(rOther.id)) return 1;
        if (rOther.parent != null && rOther.parent.equals(id)) return -1;

        // Each side is replaced by its group: the resolved parent if there is one, otherwise the
        // tag itself. Only one level up is looked up, and a parent id missing from SessionCache
        // makes the tag its own group. Example: "Cafe" under "Food" against root "Auto" compares
        // "Food" with "Auto", so Cafe sorts after Auto.
        Tag rGroup1;
        if (parent != null && getParent() != null)
            rGroup1 = getParent();
        else
            rGroup1 = this;
        Tag rGroup2;
        if (rOther.parent != null && rOther.getParent() != null)
            rGroup2 = rOther.getParent();
        else
            rGroup2 = rOther;
        // Compare the groups by title, then by id, then the tags' own titles
        int rResult = rGroup1.title.compareTo(rGroup2.title);
        // Ids break ties between distinct groups that share a title, which keeps the children of
        // each such group together.
        if (rResult == 0)
            rResult = rGroup1.id.compareTo(rGroup2.id);
        // Reached when both tags share a group, for example two children of "Food", so siblings
        // are ordered by their own titles.
        if (rResult == 0)
            rResult = title.compareTo(rOther.title);
        return rResult;
    }

    /**
     * Walks up the parent chain recursively and joins titles with " / ". "Cafe" under "Food" gives
     * "Food / Cafe", and a root tag gives its bare title. The chain stops at the first parent that
     * getParent cannot resolve.
     */
    public String getFullTitle() {
        Tag rGroup = getParent();
        if (rGroup == null)
            return title;
        String rFullTitle = rGroup.getFullTitle();
        return rFullTitle + " / " + title;
    }

    /**
     * Direct children only, found by a linear scan over every tag in SessionCache.tags. A tag
     * without an id returns an empty list.
     */
    public ArrayList getChildren() {
        ArrayList rChildren = new ArrayList();
        if (id != null) {
            Collection<Tag> rCollection = SessionCache.tags.values();
            for (Tag child : rCollection)
                if (child.parent != null)
                    if (child.parent.equals(id))
                        rChildren.add(child);
        }
        return rChildren;
    }

    /**
     * Same scan as getChildren but collects ids. With a null id, String.equals(null) is false for
     * every child, so the set comes back empty.
     */
    public HashSet getChildIds() {
        HashSet rChildren = new HashSet();
        Collection<Tag> rCollection = SessionCache.tags.values();
        for (Tag child : rCollection)
            if (child.parent != null)
                if (child.parent.equals(id))
                    rChildren.add(child.id);
        return rChildren;
    }

    /**
     * Null when no parent id is set; otherwise the result of SessionCache.getTagById for that id.
     */
    public Tag getParent() {
        return (parent == null) ? null : SessionCache.getTagById(parent);
    }

    /**
     * Stops at the first direct child found instead of building a list, and skips null entries in
     * the cache values.
     */
    public boolean hasChildren() {
        if (id == null)
            return false;
        Collection<Tag> rTags = SessionCache.tags.values();
        for (Tag rTag : rTags) {
            if (rTag != null)
                if (rTag.parent != null)
                    if (rTag.parent.equals(id))
                        return true;
        }
        return false;
    }

    /**
     * Fills null fields before writing and stores those defaults back into the object, so
     * serialising changes it. Show flags default to true, unlike the no-argument constructor's
     * false for income. They are set first so that the budget flags can copy them: with everything
     * null, showIncome and budgetIncome both become true. An exception from the user lookup here
     * is not caught.
     */
    @Override
    public void writeJson(JsonGenerator generator) {
        if (showIncome == null)
            showIncome = true;
        if (showOutcome == null)
            showOutcome = true;
        if (budgetIncome == null)
            budgetIncome = showIncome;
        if (budgetOutcome == null)
            budgetOutcome = showOutcome;
        if (user == null)
            user = SessionCache.getDefaultInstrumentLid();
        if (required == null)
            required = false;

        // The JSON key "changed" carries stamp. manualSort is not written to JSON, although
        // toContentValues stores it.
        writeJsonValue(generator, "id", id);
        writeJsonValue(generator, "title", title);
        writeJsonValue(generator, "changed", stamp);
        writeJsonValue(generator, "parent", parent);
        writeJsonValue(generator, "showIncome", showIncome);
        writeJsonValue(generator, "showOutcome", showOutcome);
        writeJsonValue(generator, "user", user);
        writeJsonValue(generator, "icon", icon);
        writeJsonValue(generator, "budgetIncome", budgetIncome);
        writeJsonValue(generator, "budgetOutcome", budgetOutcome);
        writeJsonValue(generator, "required", required);
        writeJsonValue(generator, "color", color);
    }

    /**
     * Copies the editable fields from another tag but leaves id, stamp and manualSort untouched,
     * and marks no pending update. Null show flags become false here rather than true as in
     * writeJson. The budget flags and required are copied as is, including null.
     */
    public void copyFrom(Tag rTag) {
        title = rTag.title;
        parent = rTag.parent;
        icon = rTag.icon;
        showIncome = ZenUtils.firstNonNull(rTag.showIncome, false);
        showOutcome = ZenUtils.firstNonNull(rTag.showOutcome, false);
        user = rTag.user;
        budgetIncome = rTag.budgetIncome;
        budgetOutcome = rTag.budgetOutcome;
        required = rTag.required;
        color = rTag.color;
    }

    /**
     * The null test must come first, because budgetIncome != value unboxes the Boolean and would
     * throw on null. Setting the same value again does nothing, so no update is queued.
     */
    public void setBudgetIncome(boolean value) {
        if (budgetIncome == null || budgetIncome != value) {
            budgetIncome = value;
            markPendingUpdate();
        }
    }

    /**
     * Without an id there is nothing to match, so no SQL runs.
     */
    @Override
    protected void onBeforeDelete() {
        if (id == null)
            return;
        // Budget rows are removed for this tag and for every direct child. The subquery finds
        // those children through their parent column, so this must run before the child tags are
        // deleted on the next line; otherwise the children's budget rows would be left behind.
        getContext().getDatabase().execSQL("DELETE FROM `budget` WHERE tag IN (SELECT id FROM `tag` WHERE id = ? OR parent = ?)", new String[]{id, id});
        // Only direct children are deleted, directly in SQL, so their own onBeforeDelete does not
        // run and rows whose parent is a child remain.
        getContext().getDatabase().execSQL("DELETE FROM `tag` WHERE parent = ?", new String[]{id});
    }

    /**
     * Same change-only update rule as setBudgetIncome.
     */
    public void setBudgetOutcome(boolean value) {
        if (budgetOutcome == null || budgetOutcome != value) {
            budgetOutcome = value;
            markPendingUpdate();
        }
    }

    /**
     * Same change-only update rule as setBudgetIncome, for the income visibility flag.
     */
    public void setShowIncome(boolean value) {
        if (showIncome == null || showIncome != value) {
            showIncome = value;
            markPendingUpdate();
        }
    }

    /**
     * Same change-only update rule as setBudgetIncome, for the outcome visibility flag.
     */
    public void setShowOutcome(boolean value) {
        if (showOutcome == null || showOutcome != value) {
            showOutcome = value;
            markPendingUpdate();
        }
    }

    /**
     * Reads fields by key name, so the order of keys does not matter. required uses an explicit
     * null default, and color is filtered through validColor, so an unusable stored colour loads
     * as null.
     */
    @Override
    public void fromContentValues(ContentValues values) {
        id = getValue(String.class, values, "id");
        title = getValue(String.class, values, "title");
        parent = getValue(String.class, values, "parent");
        icon = getValue(String.class, values, "icon");
        showIncome = getValue(Boolean.class, values, "showIncome");
        showOutcome = getValue(Boolean.class, values, "showOutcome");
        user = getValue(Long.class, values, "user");
        stamp = getValue(Long.class, values, "changed");
        manualSort = getValue(Long.class, values, "manualSort");
        budgetIncome = getValue(Boolean.class, values, "budgetIncome");
        budgetOutcome = getValue(Boolean.class, values, "budgetOutcome");
        required = getValueOr(Boolean.class, values, "required", null);
        color = validColor(getValue(Long.class, values, "color"));
    }

    /**
     * Reads by position, so the cursor's columns must follow the order of the columns array, with
     * id at 0 and color at 12. required falls back to null and color is filtered through
     * validColor, as in fromContentValues.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        id = readCursorValue(String.class, cursor, 0);
        title = readCursorValue(String.class, cursor, 1);
        parent = readCursorValue(String.class, cursor, 2);
        showIncome = readCursorValue(Boolean.class, cursor, 3);
        showOutcome = readCursorValue(Boolean.class, cursor, 4);
        user = readCursorValue(Long.class, cursor, 5);
        stamp = readCursorValue(Long.class, cursor, 6);
        manualSort = readCursorValue(Long.class, cursor, 7);
        icon = readCursorValue(String.class, cursor, 8);
        budgetIncome = readCursorValue(Boolean.class, cursor, 9);
        budgetOutcome = readCursorValue(Boolean.class, cursor, 10);
        required = readCursorValueOr(Boolean.class, cursor, 11, null);
        color = validColor(readCursorValue(Long.class, cursor, 12));
    }

    /**
     * The bare title, not getFullTitle, so a child tag prints without its group's name.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * Assigns missing values into the object itself. A null id gets a random UUID, and after that
     * every call reuses the same id. The initial size of 15 leaves room for the 13 keys written
     * here.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(15);
        if (id == null)
            id = UUID.randomUUID().toString();
        // Fills user from the session default. Unlike the constructor, an exception from this
        // lookup is not caught here.
        if (user == null)
            user = SessionCache.getDefaultInstrumentLid();
        putValue(values, "id", id);
        putValue(values, "parent", parent);
        putValue(values, "title", title);
        putValue(values, "changed", stamp);
        putValue(values, "user", user);
        putValue(values, "showIncome", showIncome);
        putValue(values, "showOutcome", showOutcome);
        putValue(values, "icon", icon);
        putValue(values, "manualSort", manualSort);
        putValue(values, "budgetIncome", budgetIncome);
        putValue(values, "budgetOutcome", budgetOutcome);
        putValue(values, "required", required);
        putValue(values, "color", color);
        return values;
    }
}
