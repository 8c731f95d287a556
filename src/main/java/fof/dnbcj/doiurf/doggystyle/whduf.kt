/*
 * Gates entry to mamojem behind the PromoSubID subscription using Play Billing. onCreate builds a
 * BillingClient and connects. When setup succeeds, owned subscriptions are checked: an active
 * promo purchase opens mamojem at once, otherwise the paywall is revealed with a default price and
 * the real SkuDetails are requested. The details response fills doggyLeash and the real price, and
 * the buy button needs doggyLeash. New purchases reach the client's listener, are acknowledged,
 * and open mamojem only after the acknowledgement returns OK.
 */
package fof.dnbcj.doiurf.doggystyle

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bumptech.glide.Glide

import fof.dnbcj.doiurf.R
import fof.dnbcj.doiurf.mamojem

// Product id of the promo subscription
private const val PromoSubID = "mamboroow"

class whduf : AppCompatActivity(R.layout.alpha_pvp), BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * Stays null until onSkuDetailsResponse delivers the promo details, so the buy button shows a
     * toast instead of billing until then.
     */
    private var doggyLeash: SkuDetails? = null
    /**
     * Created in pullTheHair and used by every billing call; the safe calls do nothing if it is
     * null.
     */
    var doggyStyle: BillingClient? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pullTheHair()
    }

    private fun enableSubVisibility() {
        // The default price string is shown first and is overwritten once onSkuDetailsResponse
        // calls setTextWithPrice with the store price.
        hideBlockingView()
        startPromoViseo()
        setTexts()
        setAnimButton()
        setTextWithPrice(getString(R.string.price_by_default))
    }

    private fun setTexts() {
        findViewById<TextView>(R.id.link_on_left).also {
            it.setText(R.string.lefty)
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Each link opens its URL string resource with an ACTION_VIEW intent.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.left_pr))))
                }
            })
        }

        findViewById<TextView>(R.id.link_on_right).also {
            it.setText(R.string.reighty)
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.right_t))))
                }
            })
        }
    }

    private fun setAnimButton() {
        Glide.with(this).load(R.drawable.maburow).into(findViewById<ImageView>(R.id.holy_gif))
        findViewById<TextView>(R.id.bttn1title).setText(R.string.bttntitle_1)
        findViewById<RelativeLayout>(R.id.letsDogIt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Billing starts only if both the details and the client exist; otherwise control
                // falls through to the toast.
                doggyLeash?.apply {
                    val params = BillingFlowParams.newBuilder().setSkuDetails(this).build()

                    // launchBillingFlow returns a non-null result, so whenever the client exists
                    // this let runs and returns from onClick, skipping the toast.
                    doggyStyle?.launchBillingFlow(this@whduf, params)?.let {
                        return
                    }
                }
                Toast.makeText(this@whduf, getString(R.string.killop), Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun setTextWithPrice(priceStr: String) {
        val scrollstr = getString(R.string.scroll_title)
        findViewById<TextView>(R.id.scrollpriced1).setText(scrollstr + priceStr)
        val scroll0 = getString(R.string.scroll_bottom1)
        val scroll1 = getString(R.string.scroll_bottom_2)
        val scroll2 = getString(R.string.scroll_bottom3)
        val scroll3 = getString(R.string.scroll_bottom4)
        val scroll4 = getString(R.string.scroll_bottom5)
        // The price appears twice: with a price of 4.99 the text reads scroll_bottom1, 4.99,
        // scroll_bottom_2, 4.99, then the last three strings unchanged.
        val scroll = scroll0 + priceStr + scroll1 + priceStr + scroll2 + scroll3 + scroll4
        findViewById<TextView>(R.id.scrollpriced2).setText(scroll)
    }

    private fun startPromoViseo() {
        // Builds an android.resource URI from the package name and the raw resource id so
        // VideoView can play the bundled clip.
        findViewById<VideoView>(R.id.playerLayout).setVideoURI(Uri.parse("android.resource://" + packageName + "/" + R.raw.promoviseo))
        findViewById<VideoView>(R.id.playerLayout).setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer) {
                player.start()
                // Looping is set on the prepared player, so the promo repeats until the activity
                // ends.
                player.isLooping = true
            }
        })

    }

    private fun hideBlockingView() {
        findViewById<LinearLayout>(R.id.table_duboviy).also {
            // GONE removes the view from layout, uncovering the paywall beneath it.
            it.visibility = View.GONE
        }
    }

    private fun pullTheHair() {
        doggyStyle = BillingClient.newBuilder(this).enablePendingPurchases().setListener(object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
                // Cancelled or failed results and a null list are ignored, and the paywall stays
                // up.
                if (p0.responseCode == BillingClient.BillingResponseCode.OK && p1 != null) {
                    for (purchase in p1) {
                        when(purchase.sku){
                            // Only PURCHASED promo purchases are acknowledged, so pending ones
                            // wait for a later update.
                            PromoSubID -> if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                doggyStyle?.let {
                                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                                    it.acknowledgePurchase(acknowledgePurchaseParams,
                                            object : AcknowledgePurchaseResponseListener {
                                                override fun onAcknowledgePurchaseResponse(p0: BillingResult) {
                                                    // mamojem opens only after a successful
                                                    // acknowledgement; a failed one leaves the user on
                                                    // the paywall.
                                                    if (p0.responseCode == BillingClient.BillingResponseCode.OK) openMain()
                                                }
                                            })
                                }
                            }
                        }
                    }
                }
            }
        }).build()
        // The activity itself receives the setup result in onBillingSetupFinished.
        doggyStyle?.startConnection(this)
    }

    fun openMain(){
        startActivity(Intent(this, mamojem::class.java))
        // finish removes the paywall from the back stack, so Back cannot return to it.
        finish()
    }

    override fun onBillingServiceDisconnected() {

    }

    override fun onBillingSetupFinished(p0: BillingResult) {
        // A failed setup leaves the blocking view in place and shows no paywall.
        if (p0.responseCode == BillingClient.BillingResponseCode.OK){
            var isHasPurches = false
            doggyStyle?.queryPurchases(BillingClient.SkuType.SUBS)?.let {
                it.purchasesList?.let { purchases ->
                    for (purchase in purchases){
                        when(purchase.sku){
                            PromoSubID -> if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                openMain()
                                // The flag keeps the paywall from being revealed behind an
                                // activity that is already moving to mamojem.
                                isHasPurches = true
                            }
                        }
                    }
                }
            }
            if (!isHasPurches){
                enableSubVisibility()
                querySubscriptionDetails()
            }
        }
    }

    private fun querySubscriptionDetails() {
        doggyStyle?.apply {
            // Inside apply, this is the BillingClient, so the activity is passed explicitly as the
            // details listener.
            querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(listOf(PromoSubID)).setType(BillingClient.SkuType.SUBS).build(), this@whduf)
        }
    }

    override fun onSkuDetailsResponse(sdRes: BillingResult, sdList: MutableList<SkuDetails>?) {
        if (sdRes.responseCode == BillingClient.BillingResponseCode.OK && sdList != null) {
            for (skuDetails in sdList) {
                // Any returned SKU other than PromoSubID is ignored.
                when (skuDetails.sku) {
                    PromoSubID -> {
                        doggyLeash = skuDetails
                        val price = skuDetails.price
                        setTextWithPrice(price)
                    }

                }
            }
        }
    }
}
