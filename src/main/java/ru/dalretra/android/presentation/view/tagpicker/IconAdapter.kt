/*
 * Shows a grid of drawable icons that all share one tint color, and tracks one selected icon by
 * its resource id rather than its position. A tap stores the id, reports it through IconListener
 * and rebinds every cell. setColor and setSelectedIcon let the owner push a color or selection in
 * from outside, and each also rebinds everything. Grid order is the order of the icons array, and
 * the item count is its size.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import app.viewholder.TagViewHolder

class IconAdapter(private val listener: IconListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Handed unchanged to every holder's setColorId; null until setColor is called.
     */
    private var selectedColor: Long? = null
    /**
     * Holds a drawable resource id, not a grid index. Android resource ids are nonzero, so 0
     * matches no icon and nothing is highlighted until a tap or setSelectedIcon.
     */
    private var selectedIcon = 0
    /**
     * Array order is grid order. Because selection is stored by id, reordering entries keeps the
     * same icon highlighted, while removing the selected entry leaves selectedIcon matching
     * nothing. Names that share a numeric prefix, such as a3004_motorcycle and a3004_taxi, are
     * still separate resources with distinct ids.
     */
    private val icons = arrayOf(
        R.drawable.a1001_bunch_ingredients,
        R.drawable.a1002_diningroom,
        R.drawable.a1003_bottle_of_water,
        R.drawable.a1004_wine_bottle,
        R.drawable.a1005_doughnut,
        R.drawable.a1006_pizza,
        R.drawable.a1007_hamburger,
        R.drawable.a1008_lunch,
        R.drawable.a1009_deliver,
        R.drawable.a1010_banana,
        R.drawable.a1011_tomato,
        R.drawable.a1012_cocktail,
        R.drawable.a1013_sushi,
        R.drawable.a1014_bakery,
        R.drawable.a1015_corkscrew,
        R.drawable.a1016_coffee_cup,
        R.drawable.a1017_coffee_outdoor,
        R.drawable.a1018_meat,
        R.drawable.a1019_milk,
        R.drawable.a2001_beer,
        R.drawable.a2002_dancing,
        R.drawable.a2003_film_reel,
        R.drawable.a2004_champagne,
        R.drawable.a2005_birthday,
        R.drawable.a2006_candy,
        R.drawable.a2007_controller,
        R.drawable.a2008_books,
        R.drawable.a2009_dice,
        R.drawable.a2010_theatre_mask,
        R.drawable.a2011_fishing_hook,
        R.drawable.a2012_gallery,
        R.drawable.a2013_scooter,
        R.drawable.a2014_tickets,
        R.drawable.a2015_sewing,
        R.drawable.a2016_hunt,
        R.drawable.a2017_club,
        R.drawable.a2501_hand_biceps,
        R.drawable.a2502_football,
        R.drawable.a2503_swimming,
        R.drawable.a2504_ping_pong,
        R.drawable.a2505_paint_palette,
        R.drawable.a2506_fitness,
        R.drawable.a2507_guitar,
        R.drawable.a2508_headphones,
        R.drawable.a2509_brushes_and_pencil,
        R.drawable.a2510_skating,
        R.drawable.a2511_drums,
        R.drawable.a2512_microphone,
        R.drawable.a2901_christian,
        R.drawable.a2902_russian,
        R.drawable.a2903_ramadan,
        R.drawable.a2904_judaism,
        R.drawable.a2905_religion,
        R.drawable.a2906_esoterica,
        R.drawable.a3001_bus2,
        R.drawable.a3002_cars,
        R.drawable.a3003_bicycle,
        R.drawable.a3004_motorcycle,
        R.drawable.a3004_taxi,
        R.drawable.a3005_train,
        R.drawable.a3006_invalid,
        R.drawable.a3007_metro,
        R.drawable.a3008_car_repair,
        R.drawable.a3009_heavy_car,
        R.drawable.a3010_bus,
        R.drawable.a3011_car_wash,
        R.drawable.a3501_gas_station,
        R.drawable.a3502_work,
        R.drawable.a3503_parking,
        R.drawable.a3504_hotel,
        R.drawable.a3505_gasoline,
        R.drawable.a3506_marketing,
        R.drawable.a4001_airport,
        R.drawable.a4002_beach,
        R.drawable.a4501_phone2,
        R.drawable.a5001_coat,
        R.drawable.a5002_shoe_woman,
        R.drawable.a5003_portrait_mode,
        R.drawable.a5004_barbers_scissors,
        R.drawable.a5005_perfume,
        R.drawable.a5006_shopping,
        R.drawable.a5007_cosmetic,
        R.drawable.a5008_glasses,
        R.drawable.a5009_rings,
        R.drawable.a5010_spa,
        R.drawable.a5011_sneekers,
        R.drawable.a5012_man_shoe,
        R.drawable.a5013_jeans,
        R.drawable.a5014_dress,
        R.drawable.a5015_lipstick,
        R.drawable.a5016_manicure,
        R.drawable.a5017_mirror,
        R.drawable.a5400_garage,
        R.drawable.a5401_exterior,
        R.drawable.a5402_bath,
        R.drawable.a5403_broom,
        R.drawable.a5404_paint_roller,
        R.drawable.a5405_toothbrush,
        R.drawable.a5406_cleaning,
        R.drawable.a5407_gas,
        R.drawable.a5408_radiator,
        R.drawable.a5409_water,
        R.drawable.a5501_armchair,
        R.drawable.a5502_retro_tv,
        R.drawable.a5503_electrical,
        R.drawable.a5504_electric_teapot,
        R.drawable.a5505_laptop,
        R.drawable.a5506_mobile,
        R.drawable.a5507_lamp,
        R.drawable.a5508_coffee_maker,
        R.drawable.a5509_camera,
        R.drawable.a5510_potted_plant,
        R.drawable.a5511_washing_machine,
        R.drawable.a6001_children,
        R.drawable.a6002_stroller,
        R.drawable.a6003_carousel,
        R.drawable.a6003_man,
        R.drawable.a6004_family,
        R.drawable.a6004_woman,
        R.drawable.a6005_teddy_bear,
        R.drawable.a6501_doctor_suitecase,
        R.drawable.a6502_pill,
        R.drawable.a6503_doctor,
        R.drawable.a6504_heart,
        R.drawable.a6505_smoking,
        R.drawable.a6506_dantist,
        R.drawable.a6507_psycology,
        R.drawable.a6508_pill_glass,
        R.drawable.a7001_gift,
        R.drawable.a7002_charity,
        R.drawable.a7002_literature,
        R.drawable.a7501_tree,
        R.drawable.a7502_campfire,
        R.drawable.a7503_flower,
        R.drawable.a7504_tourist,
        R.drawable.a7505_mountain_courort,
        R.drawable.a7901_cat,
        R.drawable.a7902_dog,
        R.drawable.a7903_fish,
        R.drawable.a7904_parrot,
        R.drawable.a7905_reptile,
        R.drawable.a7906_hamster,
        R.drawable.a8001_question,
        R.drawable.a8002_globe,
        R.drawable.a8003_internet_explorer,
        R.drawable.a8004_musical,
        R.drawable.a8501_factory,
        R.drawable.a8502_training,
        R.drawable.a8503_handshake,
        R.drawable.a9001_cash_receiving,
        R.drawable.a9002_money_bag,
        R.drawable.a9003_banknotes,
        R.drawable.a9004_wallet,
        R.drawable.a9005_gold_bars,
        R.drawable.a9006_safe,
        R.drawable.a9007_tax,
        R.drawable.a9008_give_money,
        R.drawable.a9009_credit_card,
        R.drawable.a9010_coin_piggy,
        R.drawable.a9011_mortgage,
        R.drawable.a9012_credit,
        R.drawable.a9013_portfolio,
        R.drawable.a9014_percentage,
        R.drawable.a9015_police,
        R.drawable.a9501_dollar,
        R.drawable.a9502_euro,
        R.drawable.a9503_bitcoin
    )

    /**
     * position must lie within icons, or the array access throws.
     */
    fun bindIcon(holder: TagViewHolder, position: Int) {
        val icon = icons[position]

        // The color is applied on every bind, so after setColor's full refresh every visible cell
        // shows the new tint.
        holder.setColorId(selectedColor)
        holder.setIconResource(icon)
        // The highlight comes from comparing resource ids. For example, after a1006_pizza is
        // tapped, only the cell bound to that id compares equal.
        holder.setSelected(selectedIcon == icon)
        // The lambda captures this bind's id. A recycled holder gets a fresh listener on rebind,
        // so it never reports the icon it showed before.
        holder.setClickListener { view: View? -> onIconClicked(this, icon, view) }
    }

    /**
     * Every cell uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.icon_tag_grid_item,
                parent,
                false
            )
        )
    }

    /**
     * The selection is stored before the listener runs, so a listener that calls back into this
     * adapter sees the new id. The full refresh then moves the highlight from the old cell to the
     * new one.
     */
    private fun onIconClicked(adapter: IconAdapter, icon: Int, view: View?) {
        selectedIcon = icon
        adapter.listener.onIconSelected(icon)
        adapter.notifyDataSetChanged()
    }

    /**
     * The color is shared by all icons rather than set per position, so every cell must be
     * rebound.
     */
    fun setColor(color: Long?) {
        selectedColor = color
        notifyDataSetChanged()
    }

    /**
     * Updates the highlight without calling IconListener, so restoring a saved selection does not
     * echo back to the owner.
     */
    fun setSelectedIcon(icon: Int) {
        selectedIcon = icon
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    /**
     * The cast holds because onCreateViewHolder builds only TagViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindIcon(holder as TagViewHolder, position)
    }

    /**
     * Receives the drawable resource id of the tapped icon, the same value kept in selectedIcon.
     */
    interface IconListener {
        fun onIconSelected(iconId: Int)
    }
}
