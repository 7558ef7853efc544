package ru.dalretra.android.viper.modules.qrcodeparser

import androidx.fragment.app.Fragment

/**
 * Stand-in for the camera QR reader (the camera is a device): it shows no preview and reads no
 * code, so the scanner screen stays open until the user leaves it.
 */
class QrCodeParserFragment : Fragment()
