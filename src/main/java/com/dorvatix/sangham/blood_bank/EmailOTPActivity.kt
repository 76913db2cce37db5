/*
 * Verifies an email address with a one-time code before opening registration. Tapping send checks
 * the address, posts it to a server endpoint and starts a 30-second countdown. The server's JSON
 * reply supplies the expected code, which is held in memory. Six single-character fields collect
 * the user's code, and focus moves forward or back as digits are typed or erased. On a match, the
 * email and placeholder profile values go to preferences and RegistrationActivity starts, while
 * otpRequestInProgress blocks new requests until the countdown ends.
 */
package com.dorvatix.sangham.blood_bank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dorvatix.sangham.R
import com.dorvatix.sangham.blood_bank.static_methods.savePref
import org.json.JSONObject

class EmailOTPActivity : AppCompatActivity() {

    private lateinit var emailEditText: AppCompatEditText
    private lateinit var sendOtpButton: AppCompatButton
    private lateinit var verifyOtpButton: AppCompatButton
    private lateinit var tvStatus: TextView
    private lateinit var otpProgress: ProgressBar

    private lateinit var context: Context

    /**
     * Null until a reply with status "success" arrives, so verifying earlier never matches. A
     * later failed reply leaves a previous code in place.
     */
    private var expectedOtp: String? = null
    /**
     * Set on send and cleared only by ResendTimer.onFinish, not by the response or error handlers.
     * This holds the resend lockout for the full interval even if the reply comes back sooner.
     */
    private var otpRequestInProgress = false

    private lateinit var otpFields: List<EditText>

    private companion object {
        const val RESEND_INTERVAL_MS = 30_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_otp)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            elevation = 0f
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@EmailOTPActivity.finish()
            }
        })

        context = this

        emailEditText = findViewById(R.id.emailEditText)
        sendOtpButton = findViewById(R.id.sendOtpButton)
        verifyOtpButton = findViewById(R.id.verifyOtpButton)
        tvStatus = findViewById(R.id.tv_status)
        otpProgress = findViewById(R.id.otpProgress)

        otpFields = listOf(
            findViewById(R.id.otp1), findViewById(R.id.otp2),
            findViewById(R.id.otp3), findViewById(R.id.otp4),
            findViewById(R.id.otp5), findViewById(R.id.otp6)
        )

        // Each field holds at most one character, so the joined code is at most six characters
        // long, and a shorter result means some field is empty.
        otpFields.forEach { it.filters = arrayOf(InputFilter.LengthFilter(1)) }

        attachOtpWatchers()

        sendOtpButton.setOnClickListener {
            val email = emailEditText.text.toString().trim()
            if (!isValidEmail(email)) {
                Toast.makeText(context, "Enter a valid email", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The email check runs first, so an invalid address shows its toast even while a
            // request is pending.
            if (otpRequestInProgress) return@setOnClickListener
            otpRequestInProgress = true

            sendOtpButton.isEnabled = false
            sendOtpButton.visibility = View.GONE
            otpProgress.visibility = View.VISIBLE

            requestOtp(email)
            // The countdown starts when the request is sent, not when a reply arrives, so the 30
            // seconds run alongside the network call.
            ResendTimer(this).start()
        }

        verifyOtpButton.setOnClickListener {
            // Fields are joined in list order, so with digits 1 to 6 typed into otp1 to otp6 the
            // result is "123456".
            val enteredOtp = otpFields.joinToString("") { it.text.toString() }
            if (enteredOtp.length < 6) {
                Toast.makeText(context, "Enter complete OTP", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A string compared against a null expectedOtp is simply unequal, so this branch shows
            // "Incorrect OTP" before any code has been received.
            if (enteredOtp == expectedOtp) {
                Toast.makeText(context, "OTP Verified Successfully!", Toast.LENGTH_SHORT).show()
                // The trimmed email is saved along with an empty user name and an "NA" photo value
                // under the google_* keys before RegistrationActivity opens.
                savePref(context, "e_mail", emailEditText.text.toString().trim())
                savePref(context, "google_user_name", "")
                savePref(context, "google_user_photo_irl", "NA")
                startActivity(Intent(this, RegistrationActivity::class.java))
                finish()
            } else {
                Toast.makeText(context, "Incorrect OTP", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Back, the Up arrow and a successful verification all go through finish, so every exit uses
     * this slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // Moves focus forward after a digit is typed and back when a field is cleared.
    private fun attachOtpWatchers() {
        otpFields.forEachIndexed { index, editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    when {
                        // Typing a digit into otp3 (index 2) moves focus to otp4. The last field
                        // keeps focus.
                        s?.length == 1 && index < otpFields.size - 1 -> otpFields[index + 1].requestFocus()
                        // Clearing a field moves focus to the one before it. The first field keeps
                        // focus.
                        s?.isEmpty() == true && index > 0 -> otpFields[index - 1].requestFocus()
                    }
                }
            })
        }
    }

    private fun clearOtpFields() {
        // Each clear fires the watcher and moves focus backward, so focus must be set to the first
        // field after the loop.
        otpFields.forEach { it.text?.clear() }
        otpFields[0].requestFocus()
    }

    private fun isValidEmail(email: String): Boolean {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The request goes out as a form POST with email and app_name. A fresh Volley queue is made
     * for every call.
     */
    private fun requestOtp(email: String) {
        tvStatus.visibility = View.GONE

        val request = object : StringRequest(
            Request.Method.POST,
            static_methods.getBaseUrl(context) + "otp_for_any_app/sendOtp.php",
            { response -> handleOtpResponse(response) },
            { error -> handleOtpError(error) }
        ) {

            override fun getParams(): Map<String, String> {
                return mapOf(
                    "email" to email,
                    "app_name" to getString(R.string.app_name)
                )
            }
        }

        Volley.newRequestQueue(context).add(request)
    }

    private fun handleOtpResponse(response: String) {
        otpProgress.visibility = View.GONE
        sendOtpButton.visibility = View.VISIBLE
        sendOtpButton.isEnabled = true
        // Any digits the user has typed are discarded on every reply, whether it succeeds or
        // fails.
        clearOtpFields()

        try {
            val json = JSONObject(response)

            // getString throws if "status" or "otp" is missing, and the catch below turns that
            // into an "Invalid server response" toast.
            if (json.getString("status") == "success") {
                expectedOtp = json.getString("otp")
                tvStatus.text = json.optString("message", "OTP sent")
                tvStatus.setTextColor(getColor(R.color.Green))
                tvStatus.visibility = View.VISIBLE
            } else {
                tvStatus.text = json.optString("message", "Failed to send OTP")
                tvStatus.setTextColor(getColor(R.color.colorRed))
                tvStatus.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Invalid server response", Toast.LENGTH_LONG).show()
        }
    }

    private fun handleOtpError(error: VolleyError) {
        // This restores the button just as a reply would, but otpRequestInProgress stays set until
        // the timer finishes.
        otpProgress.visibility = View.GONE
        sendOtpButton.visibility = View.VISIBLE
        sendOtpButton.isEnabled = true
        Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show()
    }

    // Blocks a new OTP request until the countdown ends, showing the remaining seconds.
    private class ResendTimer(
        private val activity: EmailOTPActivity
    ) : CountDownTimer(RESEND_INTERVAL_MS, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 29,500 ms left shows as "29s".
            val seconds = millisUntilFinished / 1000
            activity.sendOtpButton.text = "Resend in ${seconds}s"
        }

        override fun onFinish() {
            // Sending becomes possible again only here, when the flag is cleared after the full
            // interval.
            activity.sendOtpButton.isEnabled = true
            activity.sendOtpButton.text = "Send OTP"
            activity.otpRequestInProgress = false
        }
    }
}
