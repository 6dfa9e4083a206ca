/*
 * Connects to S Health, makes sure every data type in mKeySet may be read, then wires up
 * synchronization and change watching. connect() checks that S Health is usable, fills mKeySet and
 * opens a HealthDataStore whose listener checks the permissions and requests any missing ones
 * through PermissionResultListener. enableIntegration and initialiseRoutines need connect() to
 * have run, since appContext is only set there; disconnect() undoes the receiver registration.
 */
package com.garlerex.connector

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.selvarel.CharPairMixer
import com.selvarel.IndexMath
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult
import com.samsung.android.sdk.healthdata.HealthDataObserver
import com.samsung.android.sdk.healthdata.HealthDataService
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthResultHolder
import com.samsung.android.sdk.shealth.Shealth

class SamsungHealthAssistant(
    private val accessToken: String,
    private val appId: String,
    private val appSecret: String,
    private val mActivity: Activity
) {
    /**
     * Null until connect finds S Health usable; initialiseRoutines does nothing while it is null.
     */
    var mStore: HealthDataStore? = null
    val activity: Activity
        get() = mActivity

    /**
     * Set first thing in connect; enableIntegration and initialiseRoutines read it, so calling
     * either before connect throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    /**
     * Non-null only from its registration in initialiseRoutines until disconnect, which keeps the
     * receiver from being registered twice.
     */
    private var mReceiver: BroadcastReceiver? = null

    /**
     * The same set is checked, requested and later observed, so those three steps always cover the
     * same data types.
     */
    private val mKeySet: HashSet<HealthPermissionManager.PermissionKey> = HashSet()

    private val mPermissionListener: HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>
            = PermissionResultListener(this)

    private val mConnectionListener = object : HealthDataStore.ConnectionListener {
        override fun onConnected() {
            // check health status permission
            val pmsManager = HealthPermissionManager(mStore)
            try {
                // check whether the permissions that this application needs are acquired
                val resultMap: Map<HealthPermissionManager.PermissionKey, Boolean> = pmsManager.isPermissionAcquired(mKeySet)

                // One refused key is enough to request the whole set again, not just the missing
                // keys.
                if (resultMap.containsValue(false)) {
                    pmsManager.requestPermissions(mKeySet, mActivity).setResultListener(mPermissionListener)
                    Log.w(decodeConnectionText(18, "", 7), decodeConnectionText(121, "", 22))
                } else {
                    // When every key is already granted, this branch only logs each key.
                    for (key in resultMap.keys)  Log.e(decodeConnectionText(18, "", 7), decodeConnectionText(49, "", 34) + key)
                }
            } catch (e: Exception) {
                // An exception from the permission manager is logged and dropped, so no request is
                // made in that case.
                Log.e(decodeConnectionText(18, "", 7), e.javaClass.name + decodeConnectionText(89, "", 3) + e.message)
                Log.e(decodeConnectionText(18, "", 7), decodeConnectionText(5, "", 25))
            }
        }
        override fun onConnectionFailed(healthConnectionErrorResult: HealthConnectionErrorResult) {
            Log.e(decodeConnectionText(18, "", 7), decodeConnectionText(115, "", 37))
        }

        override fun onDisconnected() {
            Log.w(
                decodeConnectionText(18, "", 7),
                decodeConnectionText(96, "", 36)
            )
        }

        // The cells of the key table; decodeConnectionText reads every table-decoded output char
        // from here by linear index.
        private val innerTable: CharArray =
                CharArray(0)

        // Its code is the divisor passed with each char code to IndexMath.divide and
        // IndexMath.modulo, which give that char's row and column.
        private val innerKey: Char = '\u0006'

        // Decodes the listener's encrypted texts pair by pair through a key table
        private fun decodeConnectionText(b: Byte, s: String?, i: Int): String {
            // s is the encoded text, i the length of the result and b the shift used for chars
            // that are not decoded through the table; a null s throws NullPointerException.
            val scratchInput: CharArray = s!!.toCharArray()
            val scratchIdx = b.toInt()
            val scratchBuf = innerTable
            val scratchKey = innerKey
            val decodeBuffer = CharArray(i)
            var scratchLen = i
            // an odd trailing char is only shifted
            if (scratchLen % 2 != 0) {
                // For i = 7, index 6 is shifted here and the loop below decodes the pairs 0-1, 2-3
                // and 4-5.
                scratchLen--
                decodeBuffer[scratchLen] = (scratchInput[scratchLen].code - scratchIdx).toChar()
            }
            if (scratchLen > 1) {
                var scratchIx = 0
                while (scratchIx < scratchLen) {
                    val ca = scratchInput[scratchIx]
                    val cb = scratchInput[scratchIx + 1]
                    // An equal pair is not looked up in the table but shifted by b, just as a lone
                    // trailing char is.
                    if (ca != cb) {
                        val row1 = IndexMath.divide(ca.code, scratchKey.code)
                        val col1 = IndexMath.modulo(ca.code, scratchKey.code)
                        val row2 = IndexMath.divide(cb.code, scratchKey.code)
                        val col2 = IndexMath.modulo(cb.code, scratchKey.code)
                        // Same column: each char takes the cell in its own column at the row
                        // IndexMath.previousIndex gives.
                        if (col1 == col2) {
                            val prevRow1 = IndexMath.previousIndex(row1, scratchKey.code)
                            val prevRow2 = IndexMath.previousIndex(row2, scratchKey.code)
                            val idx1 = IndexMath.linearIndex(prevRow1, col1, scratchKey.code)
                            val idx2 = IndexMath.linearIndex(prevRow2, col2, scratchKey.code)
                            decodeBuffer[scratchIx] = scratchBuf[idx1]
                            decodeBuffer[scratchIx + 1] = scratchBuf[idx2]
                        } else if (row1 == row2) {
                            // Same row: each char takes the cell in its own row at the column
                            // IndexMath.previousIndex gives.
                            val prevCol1 = IndexMath.previousIndex(col1, scratchKey.code)
                            val prevCol2 = IndexMath.previousIndex(col2, scratchKey.code)
                            val idx1 = IndexMath.linearIndex(row1, prevCol1, scratchKey.code)
                            val idx2 = IndexMath.linearIndex(row2, prevCol2, scratchKey.code)
                            decodeBuffer[scratchIx] = scratchBuf[idx1]
                            decodeBuffer[scratchIx + 1] = scratchBuf[idx2]
                        } else {
                            // Different row and column: each char keeps its own row and takes the
                            // other's column, the opposite corners of their rectangle.
                            val idx1 = IndexMath.linearIndex(row1, col2, scratchKey.code)
                            val idx2 = IndexMath.linearIndex(row2, col1, scratchKey.code)
                            decodeBuffer[scratchIx] = scratchBuf[idx1]
                            decodeBuffer[scratchIx + 1] = scratchBuf[idx2]
                        }
                    } else {
                        decodeBuffer[scratchIx] = (ca.code - scratchIdx).toChar()
                        decodeBuffer[scratchIx + 1] = (cb.code - scratchIdx).toChar()
                    }
                    scratchIx += 2
                }
            }
            return String(decodeBuffer)
        }
    }

    /**
     * When checkShealthAvailable fails nothing below runs, and mStore stays null, so
     * initialiseRoutines returns at once.
     */
    fun connect(context: Context) {
        appContext = context.applicationContext
        if (checkShealthAvailable()) {
            // This READ key goes in ahead of the keys collected by
            // SamsungHealthPermissionKeyManager.
            mKeySet.add(
                HealthPermissionManager.PermissionKey(
                    decodeText(-461519130, "", '\u6bd7', "", ""),
                    HealthPermissionManager.PermissionType.READ
                )
            )
            val keyManager = SamsungHealthPermissionKeyManager()
            keyManager.addSamsungHealthPermissions()
            mKeySet.addAll(keyManager.getPermissionKeys())
            val shService = HealthDataService()
            try {
                shService.initialize(mActivity)
            } catch (e: Exception) {
                Log.e(decodeText(574806327, "", '\u0000', "", ""), e.toString())
            }

            // create HealthDataStore instance and set listener
            mStore = HealthDataStore(mActivity, mConnectionListener)
            // request connect to Health Data Store
            mStore?.connectService()
        }
    }

    fun disconnect() {
        // Only a receiver that initialiseRoutines registered is unregistered, and clearing the
        // field lets a later initialiseRoutines register one again.
        mReceiver?.let { appContext.unregisterReceiver(it) }
        mReceiver = null
        mStore?.disconnectService()
    }

    /** Whether S Health, the app the SDK talks to, is on this device. */
    fun isSamsungHealthInstalled(context: Context): Boolean {
        val shealth = Shealth()
        shealth.initialize(context)
        return shealth.isFeatureEnabled()
    }

    /**
     * Called when S Health has answered the permission request: starts the periodic
     * synchronization, whose runs ask [SamsungHealthBroadcastReceiver] to fetch and upload the data.
     */
    fun enableIntegration() {
        SamsungHealthSyncDataManager(appContext).startSync()
    }

    /**
     * Called when every permission is granted: registers the receiver that fetches and uploads the
     * data on each synchronization, and watches the granted data types, reporting changed values
     * for upload.
     */
    fun initialiseRoutines() {
        // Before connect, or when S Health was unusable, there is no store and nothing is set up.
        val store = mStore ?: return
        // Only the first call registers the receiver; every call still starts a new reporter and
        // adds another observer per key below.
        if (mReceiver == null) {
            val receiver = SamsungHealthBroadcastReceiver(accessToken, appId, appSecret, mActivity, store)
            ContextCompat.registerReceiver(appContext, receiver,
                IntentFilter(SamsungHealthBroadcastReceiver.FETCH_SAMSUNG_DATA), ContextCompat.RECEIVER_NOT_EXPORTED)
            mReceiver = receiver
        }

        val reporter = SamsungHealthDataReporter(store)
        val upload = IntradayUploadCallback(SamsungHealthDataFetcher(accessToken, appId, appSecret, mActivity, store))
        val parser = SamsungHealthDataParser()
        reporter.start(object : SamsungHealthDataReporter.SamsungHealthDataObserver {
            override fun onHealthDataChanged(value: SamsungHealthDataValue, garlerexType: ValueType) {
                // A null from the parser drops the change; a parsed value is uploaded on its own,
                // as a one-element array inside a one-element list.
                parser.parseSamsungHealthData(value, garlerexType)?.let { upload(listOf(arrayOf(it))) }
            }
        })
        val observer = SamsungHealthDataObserver(reporter)
        // One observer for each key's data type, so exactly the types in mKeySet are watched.
        for (key in mKeySet) HealthDataObserver.addObserver(store, key.dataType, observer)
    }

    private fun checkShealthAvailable(): Boolean {
        val shealth = Shealth()
        try {
            shealth.initialize(mActivity)
            if (!shealth.isFeatureEnabled(1, 4)) {
                Log.w(
                    decodeText(574806327, "", '\u0000', "", ""),
                    decodeText(
                        0,
                        "",
                        '\u584f',
                        "",
                        ""
                    )
                )
                return false
            }
        } catch (e: Exception) {
            Log.e(decodeText(574806327, "", '\u0000', "", ""), e.toString())
            return false
        }
        try {
            Log.i(
                decodeText(574806327, "", '\u0000', "", ""),
                decodeText(
                    0,
                    "",
                    '\ua398',
                    "",
                    ""
                )
            )
        } catch (e: Exception) {
            Log.e(decodeText(574806327, "", '\u0000', "", ""), e.toString())
            return false
        }
        return true
    }

    companion object {
        const val TAG = ""
        /**
         * Set by initScratch and only read afterwards, so every char decodeText writes is XORed
         * with the same three values.
         */
        private var scratchChar = '\u0000'
        private var scratchLong = 0L
        private var scratchCount = 0

        /**
         * Runs when the companion is first initialized, before any decodeText call can read the
         * scratch fields.
         */
        init {
            initScratch()
        }

        private fun initScratch() {
            scratchCount = 0
            scratchLong = 0L
            scratchChar = '\u74ac'
        }

        // Decodes an encrypted text with a key stream mixed per char
        private fun decodeText(i: Int, s: String?, c: Char, s1: String?, s2: String?): String {
            // s is the encoded text and sets the result's length; s1 seeds the mixing state buf
            // and s2 seeds step, while c and i alter their first and third chars so the same seeds
            // give different streams. A null text throws NullPointerException through !!.
            val cs: CharArray = s2!!.toCharArray()
            val cs1: CharArray = s1!!.toCharArray()
            val cs2: CharArray = s!!.toCharArray()
            val buf = cs1.clone()
            val step = cs.clone()
            buf[0] = (buf[0].code xor c.code).toChar()
            step[2] = (step[2].code + i).toChar()
            val n = cs2.size
            val cs3 = CharArray(n)
            var k = 0
            while (k < n) {
                // The state advances once per char, driven by step and the index k, so each
                // position gets its own key char.
                CharPairMixer.mixPair(buf, step, k)
                // The key char is state position (k + 3) % 4: buf[3] for k = 0, buf[0] for k = 1,
                // and so on round four positions.
                val prev = buf[(k + 3) % 4].code
                val input = cs2[k].code
                val diff = input.toLong() xor scratchLong xor scratchCount.toLong()
                // The input char is XORed with the key char and the three scratch values, then cut
                // back to a char's 16 bits.
                cs3[k] = (diff xor prev.toLong() xor scratchChar.code.toLong()).toInt().toChar()
                k++
            }
            return String(cs3)
        }
    }
}
