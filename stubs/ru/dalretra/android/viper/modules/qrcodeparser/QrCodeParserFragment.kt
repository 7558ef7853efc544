package ru.dalretra.android.viper.modules.qrcodeparser

import ru.dalretra.android.fragments.BaseZenFragment

/**
 * Stand-in for the camera QR reader (the camera is a device): it shows no preview and reads no
 * code, so the scanner screen stays open until the user leaves it.
 */
class QrCodeParserFragment : BaseZenFragment()
