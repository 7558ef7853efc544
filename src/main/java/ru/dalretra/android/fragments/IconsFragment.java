/*
 * Shows a picker screen with one grid of tag icons and one grid of colors. The current choice is
 * held in mIconId and mColorId, which callers may seed through setSelectedIcon and
 * setSelectedColor. Tapping an icon reports the held color and that icon to the two listeners.
 * Tapping a color only changes mColorId and redraws the color grid. The toolbar menu item reports
 * the held color and icon, while the back arrow reports only a null icon.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import ru.dalretra.android.R;
import ru.dalretra.android.holders.ColorGridItem;
import ru.dalretra.android.holders.TagGridItem;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;

public class IconsFragment extends ZenFragment {

    /**
     * Drawable resource ids in display order, one grid cell per entry. The icon grid compares each
     * entry with mIconId to mark the selected cell, and Tag.getIconStringId and
     * Tag.getIconResourceId translate between these ids and string ids.
     */
    private static Integer[] ICONS = new Integer[] {
            R.drawable.a1001_bunch_ingredients,
            R.drawable.a1002_diningroom,
            R.drawable.a1003_bottle_of_water,
            R.drawable.a1004_wine_bottle,
            R.drawable.a1005_doughnut,
            R.drawable.a1006_pizza,
            R.drawable.a1007_hamburger,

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

            R.drawable.a2501_hand_biceps,
            R.drawable.a2502_football,
            R.drawable.a2503_swimming,
            R.drawable.a2504_ping_pong,
            R.drawable.a2505_paint_palette,

            R.drawable.a3001_bus2,
            R.drawable.a3002_cars,
            R.drawable.a3003_bicycle,
            R.drawable.a3004_motorcycle,
            R.drawable.a3004_taxi,
            R.drawable.a3005_train,
            R.drawable.a3501_gas_station,
            R.drawable.a3502_work,

            R.drawable.a4001_airport,
            R.drawable.a4002_beach,
            R.drawable.a4501_phone2,

            R.drawable.a5001_coat,
            R.drawable.a5002_shoe_woman,
            R.drawable.a5003_portrait_mode,
            R.drawable.a5004_barbers_scissors,

            R.drawable.a5400_garage,
            R.drawable.a5401_exterior,
            R.drawable.a5402_bath,
            R.drawable.a5403_broom,
            R.drawable.a5404_paint_roller,
            R.drawable.a5405_toothbrush,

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

            R.drawable.a6001_children,
            R.drawable.a6002_stroller,
            R.drawable.a6003_carousel,
            R.drawable.a6003_man,
            R.drawable.a6004_woman,

            R.drawable.a6501_doctor_suitecase,
            R.drawable.a6502_pill,
            R.drawable.a6503_doctor,
            R.drawable.a6505_smoking,

            R.drawable.a7001_gift,

            R.drawable.a7002_literature,

            R.drawable.a7501_tree,
            R.drawable.a7502_campfire,
            R.drawable.a7503_flower,

            R.drawable.a7901_cat,
            R.drawable.a7902_dog,
            R.drawable.a7903_fish,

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
            R.drawable.a9007_tax
    };

    /**
     * Candidate colors as RGB Longs with no alpha byte, preceded by a null entry. The color grid
     * treats that null entry as a selectable cell that matches a null mColorId.
     */
    private static Long[] COLORS = new Long[] {
            null, 0xCC3077L, 0xFB8D01L, 0x43A047L, 0x29B6F6L, 0x1564C0L, 0x9C26B0L
    };

    private OnIconSelectedListener mIconListener;
    private OnColorSelectedListener mColorListener;

    /**
     * Holds the drawable resource id of the selected icon, or -1 when setSelectedIcon received an
     * id that Tag does not map. -1 matches no ICONS entry, so no icon cell is marked.
     */
    private int mIconId;
    /**
     * null here selects the leading null entry of COLORS.
     */
    private Long mColorId;

    /**
     * Kept so that setSelectedColor and color-cell taps can refresh the grid; it stays null until
     * onCreateView runs.
     */
    private GridView mColorsGridView;


    public IconsFragment () {

    }

    public void setOnIconClickListener (OnIconSelectedListener listener){
        mIconListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener){
        mColorListener = listener;
    }

    /**
     * Unlike setSelectedColor, this does not notify the icon grid, so a call made after the grid
     * is shown takes effect only when the cells are redrawn.
     */
    public void setSelectedIcon(String id){
        Integer iconId = Tag.getIconResourceId(id);
        if (iconId == null) {
            mIconId = -1;
        } else {
            mIconId = iconId;
        }
    }

    public void setSelectedColor(Long id){
        mColorId = id;

        // Before onCreateView there is no grid to refresh; the stored value is read when the
        // adapter first draws the cells.
        if (mColorsGridView != null) {
            ((BaseAdapter)mColorsGridView.getAdapter()).notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icons_fragment, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow reports null as the icon id and reports no color.
                if (mIconListener!=null) {
                    mIconListener.onIconSelected(null);
                }
            }
        });

        toolbar.inflateMenu(R.menu.choose);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item confirms the held state: first the color, then the icon string id
                // for mIconId. Both listeners must be set before this item is tapped, and
                // returning false leaves the event unconsumed.
                mColorListener.onColorSelected(mColorId);
                mIconListener.onIconSelected(Tag.getIconStringId(mIconId));
                return false;
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // One cell per ICONS entry. getItem and getItemId return placeholders because each
                // cell is built from its position alone.
                return ICONS.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, final ViewGroup parent) {
                // A recycled convertView is reused when given; otherwise a fresh tag_grid_item is
                // inflated, and either way TagGridItem.getItem wraps it.
                TagGridItem holder = TagGridItem.getItem(convertView == null ? ZenUtils
                        .inflateLayout(R.layout.tag_grid_item, parent) : convertView);
                final int iconId = ICONS[position];
                // Both labels are cleared because the cell shows only an icon, and a recycled view
                // could still carry earlier text.
                holder.titleLabel.setText(null);
                holder.shortTitleLabel.setText(null);
                holder.setIcon(iconId);
                // The cell is marked selected when its resource id equals mIconId.
                holder.setSelected(mIconId == iconId);
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guard checks only the icon listener, yet both are called, so the
                        // color listener must be set whenever the icon listener is. The held color
                        // is reported before the tapped icon.
                        if (mIconListener != null) {
                            mColorListener.onColorSelected(mColorId);
                            mIconListener.onIconSelected(Tag.getIconStringId(iconId));
                        }
                    }
                });
                return holder.view;
            }
        });

        mColorsGridView = (GridView) view.findViewById(R.id.colors_grid);
        mColorsGridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, final ViewGroup parent) {
                // A view is inflated only when there is no recycled one to reuse.
                if (convertView == null) {
                    convertView = ZenUtils.inflateLayout(R.layout.colors_grid_item, parent);
                }
                final Long colorId = COLORS[position];
                // The holder is built from the view and this cell's color.
                ColorGridItem holder = ColorGridItem.getItem(convertView, colorId);
                // Boxed Longs are compared with equals. For example, mColorId 0x43A047 marks the
                // fourth cell, and a null mColorId marks only the first (null) cell.
                holder.setSelected((mColorId == null && colorId == null) || //if null is the chosen one
                        ((colorId != null) && (mColorId != null) && colorId.equals(mColorId)));
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // A color tap only moves the highlight; the listeners learn of the color
                        // on the next icon tap or menu confirm.
                        mColorId = colorId;
                          ((BaseAdapter)(mColorsGridView.getAdapter())).notifyDataSetChanged();
                    }
                });
                return holder.view;
            }
        });

        return view;
    }

    @Override
    public String getScreenName() {
        return "Выбор иконки категории";
    }

    /**
     * Receives the string id from Tag.getIconStringId, or null from the back arrow.
     */
    public interface OnIconSelectedListener {

        public void onIconSelected(String id);
    }

    public interface OnColorSelectedListener {

        /**
         * Receives the chosen color, which is null when the leading null entry is chosen.
         */
        public void onColorSelected(Long id);
    }
}
