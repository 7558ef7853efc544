package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import ru.dalretra.android.fragments.BaseZenFragment

/**
 * A web page over the screen: the settings' legal pages and the plugins' web login load into its
 * [webView], whose client is the one set before the view is made.
 */
class WebLoginFragment : BaseZenFragment() {
    lateinit var webView: WebView
    var webViewClient: WebViewClient? = null
        set(value) {
            field = value
            if (::webView.isInitialized) webView.webViewClient = value ?: WebViewClient()
        }
    private var viewCreatedActions: MutableList<Runnable>? = mutableListOf()

    /** Opens the links of the page in this fragment. */
    open class WebLoginFragmentBase(val fragment: WebLoginFragment) : WebViewClient()

    class Client(fragment: WebLoginFragment) : WebLoginFragmentBase(fragment)

    fun setClient(client: WebViewClient) {
        webViewClient = client
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = webViewClient ?: WebViewClient()
        return webView
    }

    override fun onDestroyView() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actions = viewCreatedActions
        viewCreatedActions = null
        actions?.forEach { it.run() }
    }

    /** Runs the action once the web view exists: now if it does, else when it is made. */
    fun runWhenViewCreated(action: Runnable) {
        viewCreatedActions?.add(action) ?: action.run()
    }

    fun present(manager: FragmentManager, containerId: Int, anim: Int, addToBackStack: Boolean) {
        replaceFragmentIn(manager, containerId, anim, addToBackStack)
    }
}
