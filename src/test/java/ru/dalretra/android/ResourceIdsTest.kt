package ru.dalretra.android

import org.junit.Assert.assertEquals
import org.junit.Test

/** The ids that the hand-kept R pieces gave stay the ids that aapt generates from values/public.xml. */
class ResourceIdsTest {
    @Test
    fun generatedIdsKeepThePiecesValues() {
        assertEquals(0x7f080090, R.drawable.a5400_garage)
        assertEquals(0x7f08030d, R.drawable.ic_bank_15361_54px)
        assertEquals(0x7f0804ab, R.drawable.ic_hand_outcome)
        assertEquals(0x7f0805fc, R.drawable.x_cross_red)
        assertEquals(0x7f090005, R.font.roboto_thin)
        assertEquals(0x7f0a000a, R.id.accept_suggest)
        assertEquals(0x7f0a013c, R.id.currency_separator)
        assertEquals(0x7f0a0431, R.id.sum_choice_layout)
        assertEquals(0x7f0a0633, R.id.zero_state_unrequired)
        assertEquals(0x7f0d001c, R.layout.account_correction_date)
        assertEquals(0x7f0d01aa, R.layout.wizard_sms_parsing_fragment)
        assertEquals(0x7f0e0012, R.menu.timeline_actions)
        assertEquals(0x7f0f0002, R.mipmap.ic_launcher)
        assertEquals(0x7f100013, R.plurals.subscriptionPlan_trialTill)
        assertEquals(0x7f110001, R.raw.gestures)
        assertEquals(0x7f120000, R.string.CFBundleDisplayName)
        assertEquals(0x7f12005f, R.string.accountPayoffType_annuity)
    }

    /** AutoCompleteTextView reads the EditText attributes by raw index: 4 the separator colour, 5 its height. */
    @Test
    fun editTextAttributesStayAtTheIndexesReadByNumber() {
        assertEquals(4, R.styleable.EditText_met_separatorColor)
        assertEquals(5, R.styleable.EditText_met_separatorHeight)
        assertEquals(0, R.styleable.Text_asset_font)
    }
}
