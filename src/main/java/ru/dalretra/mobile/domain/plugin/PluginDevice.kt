/*
 * Holds one snapshot of an Android device (build, OS, SIM, carrier, network, Wi-Fi, screen, locale
 * and installed packages) as a tree of serializable data classes, and turns it into a JSON string.
 * The sealed base class means Android is the only subtype declared here.
 */
package ru.dalretra.mobile.domain.plugin

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

sealed class PluginDevice {
	@Serializable
	data class Android(
		val type: String,
		val build: Build,
		val os: Os,
		val bootDateMillis: Long,
		val simCards: List<SimCard>,
		val carrier: Carrier?,
		val network: Network,
		val wifi: Wifi?,
		val bluetooth: Boolean?,
		val bluetoothName: String?,
		val nfc: Boolean?,
		val vibrator: Boolean?,
		val screen: Screen,
		val locale: String,
		val packages: List<Package>,
		val developmentSettingsEnabled: Boolean,
		val gsfId: String?,
		val bootCount: Int?,
	): PluginDevice() {
		@Serializable
		data class Build(
			val id: String,
			val brand: String,
			val display: String,
			val fingerprint: String,
			val hardware: String,
			val host: String,
			val manufacturer: String,
			val model: String,
			val product: String,
			val radioVersion: String?,
			val sdkVersion: Int,
			val type: String,
			val user: String,
		)
		@Serializable
		data class Os(
			val name: String,
			val version: String,
		)
		@Serializable
		data class SimCard(
			val state: Int,
		)
		/**
		 * Both codes are nullable, so a carrier can be present with either code unknown.
		 */
		@Serializable
		data class Carrier(
			val mcc: String?,
			val mnc: String?,
		)
		@Serializable
		data class Network(
			val interfaces: List<Interface>,
			val dnsAddresses: List<Address>,
			val activeNetworkInfo: ActiveNetworkInfo?,
		) {
			/**
			 * Each interface carries exactly one Address, so a name with several addresses appears
			 * as several entries.
			 */
			@Serializable
			data class Interface(
				val name: String,
				val address: Address,
			)
			@Serializable
			data class Address(
				val value: String,
				val type: String,
			)
			@Serializable
			data class ActiveNetworkInfo(
				val type: Int,
				val subType: Int,
			)
		}
		@Serializable
		data class Wifi(
			val rssi: Int?,
			val frequency: Int?,
		)
		@Serializable
		data class Screen(
			val density: Float,
			val widthPixels: Int,
			val heightPixels: Int,
		)
		@Serializable
		data class Package(
			val name: String,
			val installerPackageName: String?,
		)

		fun toJson(): String {
			return Json.encode(serializer(), this)
		}
	}
}
