/*
 * Runs a one-to-one chat screen backed by the Firebase Realtime Database and Storage, plus a REST
 * check that decides whether the message box is shown. onCreate resolves both user ids, then
 * loadConversation watches users/{me}/conversations/{other}; ConversationListener reads the
 * "location" key found there and attaches MessageChildListener to conversations/{location}, whose
 * callbacks fill messages and call refreshMessageList to redraw. Sending goes through shared
 * fields: the caller sets messageType and its payload (messageText, imagePath or
 * latitude/longitude), and sendMessage validates, writes the message, then calls
 * sendPushNotification, which reads the same fields. Photos go from the attachment dialog to the
 * picker, then cropping, then a Storage upload; locations come back under request code 9.
 */
package com.taltarel.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.taltarel.R
import com.taltarel.custom.imagepicker.pix.Pix
import com.taltarel.models.ChatModel
import com.taltarel.models.LoadAppModel
import com.taltarel.models.MatesModel
import com.taltarel.restapi.ApiInterface
import app.chat.listeners.ChatPermissionErrorListener
import app.chat.listeners.ChatPermissionsListener
import app.chat.listeners.ChatUserInfoListener
import app.chat.listeners.DownloadUrlContinuation
import app.chat.listeners.NoOpProgressListener
import app.chat.listeners.ProfileClickListener
import app.chat.listeners.UploadFailureListener
import app.chat.listeners.UploadSuccessListener
import app.mingle.list.ChatMessageAdapter
import app.custom.picker.options.PixOptions
import app.custom.picker.enums.ImageQuality
import app.network.AuthHeaderInterceptor
import app.network.LoadingDialog
import app.network.NetworkCallHandler
import app.util.SessionStore
import app.util.apiBaseUrl
import app.util.getPreferenceString
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.isOnline
import app.util.loadImage
import app.util.logoutAndRedirect
import app.util.encrypt
import app.util.showSnackbar
import app.util.showToast
import app.util.valueOrEmpty
import com.taltarel.mingle.SelectLocationActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.util.concurrent.TimeUnit

class ChatActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tvName: AppCompatTextView
    lateinit var imgProfile: AppCompatImageView
    lateinit var llInfo: LinearLayoutCompat
    lateinit var recyclerView: RecyclerView
    lateinit var tvNoData: AppCompatTextView
    lateinit var etMessage: AppCompatEditText
    lateinit var llChatBox: LinearLayoutCompat
    lateinit var imgAttachment: AppCompatImageView
    lateinit var imgSend: AppCompatImageView

    /**
     * Filled only when the launching intent carries a JSON "single_object"; when present, its id
     * overrides the plain "id" extra and no database profile lookup is attached.
     */
    var selectedMate: MatesModel.Result? = null
    /**
     * Selects the payload sendMessage and sendPushNotification use: 1 is text from messageText, 2
     * a photo from imagePath, 3 a location from latitude and longitude; any other value makes both
     * return without sending.
     */
    var messageType = 0
    /**
     * Lets ConversationListener rebuild the list only once per load: set by loadConversation and
     * onClickNoDataFound, cleared only when a snapshot that exists is handled, so later updates to
     * the same node just refresh.
     */
    var needsReload = false
    val messages = ArrayList<ChatModel.Result>()
    /**
     * Set to 1 for the camera option and 2 for the gallery option before permissions are
     * requested.
     */
    var mediaSource = 1
    var messageText = ""
    var imagePath = ""
    var latitude = ""
    var longitude = ""
    var currentUserId = ""
    var otherUserId = ""
    var partnerName = ""
    var profilePicture = ""
    var notificationToken = ""
    /**
     * Empty until a conversation exists; then it holds the key of the conversations/{key} node
     * that messages are pushed under and listened to.
     */
    var conversationKey = ""
    var mDatabase: DatabaseReference = FirebaseDatabase.getInstance().reference
    var storageRef: StorageReference = FirebaseStorage.getInstance().reference
    /**
     * Blocks a second send while a database write is pending; each success and failure callback
     * sets it back to true, so a tap during a pending write is dropped, not queued.
     */
    var canSend = true
    // The database listeners this screen added; removed at destroy, and a reload replaces the first two.
    var conversationListener: ValueEventListener? = null
    var messageListener: ChildEventListener? = null
    var userInfoListener: ValueEventListener? = null

    /**
     * Watches the current user's pointer node for this partner; each callback ends in
     * refreshMessageList, which dismisses the loading dialog it was created with.
     */
    class ConversationListener(
        val activity: ChatActivity,
        val dialog: LoadingDialog,
    ) : ValueEventListener {

        override fun onCancelled(databaseError: DatabaseError) {
            getCoordinatorLayout(activity).showSnackbar(databaseError.message)

            refreshMessageList(activity, dialog)
        }

        /**
         * For a new chat the node is absent, so needsReload stays true; when sendMessage later
         * writes the "location" map, this fires again with an existing node and attaches the
         * message listener then.
         */
        override fun onDataChange(ds: DataSnapshot) {
            if (activity.needsReload && ds.exists()) {
                activity.needsReload = false
                activity.messages.clear()

                // value.toString() on a missing child yields the text "null" in Kotlin, hence the
                // check against that word as well as for empty.
                val location = ds.child("location").value.toString()
                if (location.isNotEmpty() && !location.equals("null", ignoreCase = true)) {
                    // The old listener must come off conversations/{old key} before
                    // conversationKey changes, or it could no longer be removed by the same path,
                    // neither here nor in onDestroy.
                    activity.messageListener?.let { activity.mDatabase.child("conversations").child(activity.conversationKey).removeEventListener(it) }
                    activity.conversationKey = location
                    activity.messageListener = activity.mDatabase.child("conversations")
                        .child(activity.conversationKey)
                        .addChildEventListener(MessageChildListener(this))
                    // A conversation with no messages gets no onChildAdded: one read, raised after them, settles the list.
                    activity.mDatabase.child("conversations").child(activity.conversationKey)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(ds: DataSnapshot) = refreshMessageList(activity, dialog)

                            override fun onCancelled(databaseError: DatabaseError) {}
                        })
                } else {
                    refreshMessageList(activity, dialog)
                }
            } else {
                refreshMessageList(activity, dialog)
            }
        }

        /**
         * Receives every existing message once when attached and then each new one; edits, moves
         * and removals are ignored, so the list only grows until the next reload.
         */
        class MessageChildListener(val parent: ConversationListener) : ChildEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                getCoordinatorLayout(parent.activity).showSnackbar(databaseError.message)

                refreshMessageList(parent.activity, parent.dialog)
            }

            /**
             * Each field is copied as text from the snapshot; the message content is stored as
             * written by sendMessage, so it is still in its encrypted form here.
             */
            override fun onChildAdded(cs: DataSnapshot, s: String?) {
                if (cs.exists()) {
                    val result = ChatModel().Result()
                    result.location = parent.activity.conversationKey
                    result.key = cs.key!!.valueOrEmpty()
                    result.content = cs.child("content").value.toString().valueOrEmpty()
                    result.from_id = cs.child("from_id").value.toString().valueOrEmpty()
                    result.to_id = cs.child("to_id").value.toString().valueOrEmpty()
                    result.is_read = cs.child("is_read").value.toString().valueOrEmpty()
                    result.timestamp = cs.child("timestamp").value.toString().valueOrEmpty()
                    result.type = cs.child("type").value.toString().valueOrEmpty()

                    parent.activity.messages.add(result)

                    // Only messages addressed to the current user are marked read, by writing
                    // is_read = true on that message's own node.
                    if (parent.activity.currentUserId == cs.child("to_id").value.toString()) {
                        if (cs.key!!.isNotNullOrEmpty()) {
                            val map = HashMap<String, Any>()
                            map["is_read"] = true
                            parent.activity.mDatabase.child("conversations")
                                .child(parent.activity.conversationKey)
                                .child(cs.key!!)
                                .updateChildren(map)
                        }
                    }
                }

                // Runs for every child, so loading a conversation of 50 messages redraws the whole
                // list and scrolls to the end 50 times.
                refreshMessageList(parent.activity, parent.dialog)
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                // not needed
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
                // not needed
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                // not needed
            }
        }
    }

    /**
     * Posts a chat notification off the main thread; params must be, in order, the title, the body
     * text, the sender id and the partner's device token.
     */
    class PushNotificationTask(val authHeader: AuthHeaderInterceptor) : AsyncTask<String, Void, Void>() {

        /**
         * The same title and text go into both a "notification" block and a "data" block tagged
         * type "chat" with the sender id; any exception, network or parsing, is only printed.
         */
        override fun doInBackground(vararg params: String): Void? {
            try {
                val title = params[0].valueOrEmpty()
                val text = params[1].valueOrEmpty()
                val id = params[2].valueOrEmpty()
                val token = params[3].valueOrEmpty()

                val message = JSONObject()
                val notification = JSONObject()
                notification.put("title", title)
                notification.put("body", text)
                notification.put("click_action", "chat")

                message.put("notification", notification)

                val data = JSONObject()
                data.put("title", title)
                data.put("text", text)
                data.put("type", "chat")
                data.put("id", id)
                data.put("click_action", "chat")

                message.put("data", data)
                // The partner's token goes under "to", addressing this one device.
                message.put("to", token)

                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    message.toString()
                )

                val request = Request.Builder()
                    .url(apiBaseUrl() + "fcm/send")
                    .post(body)
                    .build()

                val client = OkHttpClient.Builder().addInterceptor(authHeader).build()

                // execute() blocks, which this background method allows; the request carries
                // whatever headers the AuthHeaderInterceptor adds.
                val response = client.newCall(request).execute()
                val finalResponse = response.body()!!.string()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Dispatches on view id for the three views whose listener onCreate set to this activity.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.img_attachment -> onClickAttachment(view)
            R.id.img_send -> onClickSendMessage(view)
            R.id.tv_no_data -> onClickNoDataFound(view)
        }
    }

    /**
     * Offers three choices in a transparent dialog; each AttachmentOptionListener gets its index
     * 0, 1 or 2 and dismisses the dialog before acting.
     */
    @SuppressLint("InflateParams")
    fun onClickAttachment(view: View) {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_media_chat, null)
        dialog.setView(dialogView)

        val imgTakePhoto = dialogView.findViewById<AppCompatImageView>(R.id.img_take_photo)
        val imgGalleryPhoto = dialogView.findViewById<AppCompatImageView>(R.id.img_gallery_photo)
        val imgLocation = dialogView.findViewById<AppCompatImageView>(R.id.img_location)

        imgTakePhoto.setOnClickListener(AttachmentOptionListener(0, this, dialog))
        imgGalleryPhoto.setOnClickListener(AttachmentOptionListener(1, this, dialog))
        imgLocation.setOnClickListener(AttachmentOptionListener(2, this, dialog))

        dialog.show()
    }

    /**
     * Reloads both the messages and the send permission; needsReload is set here because
     * loadConversation sets it only when online.
     */
    fun onClickNoDataFound(view: View) {
        needsReload = true
        // Offline, nothing loads: the text stays to be tapped again.
        if (isOnline(this)) {
            recyclerView.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }

        loadConversation()
        loadChatPermission()
    }

    /**
     * Surrounding whitespace is trimmed, so a message of only spaces becomes empty and is refused
     * by sendMessage.
     */
    fun onClickSendMessage(view: View) {
        messageText = etMessage.text.toString()
            .trim()
        messageType = 1

        sendMessage()
    }

    /**
     * Handles three results: 13 from the image picker, the cropper's own request code, and 9 from
     * SelectLocationActivity; anything else, or a cancelled result, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        hideKeyboard(this)

        // Only the first returned path is used, matching the picker's count of one.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            val imagePaths = data.getStringArrayListExtra("image_results")
            if (imagePaths != null && imagePaths.isNotEmpty() && imagePaths[0].isNotNullOrEmpty()) {
                val path = imagePaths[0]
                val uri = Uri.fromFile(File(path)) // File path

                if (uri != null) {
                    // The cropper returns its result to this activity under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, handled by the next branch.
                    CropImage.activity(uri).start(this)
                }
            } else {
                coordinatorLayout.showSnackbar(getString(R.string.image_path_not_found))
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val result = CropImage.getActivityResult(data)
            if (result != null) {
                val croppedUri = result.uri
                if (croppedUri != null && croppedUri.path.isNotNullOrEmpty()) {
                    val path = result.uri!!.path!!
                    if (path.isNotNullOrEmpty() && File(path).exists()) {
                        val fileSizeInBytes = File(path).length()
                        val maxFileSize = 5
                        // Integer division truncates to whole megabytes: 5,242,879 bytes gives 4
                        // and is accepted, 5,242,880 bytes gives 5 and is refused.
                        val fileSizeInMB = fileSizeInBytes / (1024 * 1024)
                        if (fileSizeInMB < maxFileSize) {
                            val fileUri = result.uri!!

                            val loadingDialog = LoadingDialog(this)
                            loadingDialog.window!!.setBackgroundDrawable(
                                ColorDrawable(Color.TRANSPARENT)
                            )
                            loadingDialog.setCancelable(false)
                            loadingDialog.show()

                            // The file is stored under messagePics with its own last path segment
                            // as the name, so two uploads with the same file name share one
                            // storage path.
                            val reference = storageRef.child("messagePics")
                                .child(fileUri.lastPathSegment!!)

                            val uploadTask = reference.putFile(fileUri)
                                .addOnProgressListener(NoOpProgressListener.INSTANCE)

                            // The continuation turns the finished upload into a request for the
                            // file's download URL; the success and failure listeners receive that
                            // second result and the non-cancellable loading dialog.
                            val urlTask =
                                uploadTask.continueWithTask(DownloadUrlContinuation(reference))

                            urlTask.addOnSuccessListener(
                                UploadSuccessListener(
                                    this,
                                    loadingDialog
                                )
                            )
                                .addOnFailureListener(UploadFailureListener(this, loadingDialog))
                        } else {
                            coordinatorLayout.showSnackbar(getString(R.string.image_size_maximum_5_mb))
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
            latitude = data.getStringExtra("latitude").valueOrEmpty()
            longitude = data.getStringExtra("longitude").valueOrEmpty()
            messageType = 3

            sendMessage()
        }
    }

    /**
     * The layout must be set before any findViewById call, and all views must be bound before
     * loadConversation, since its callbacks use recyclerView, tvNoData and coordinatorLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        currentUserId = this.getPreferenceString("user_id")

        val bundle = intent.extras
        // The mate object is parsed from JSON with Gson; the "id" extra is read independently and
        // is replaced below when a mate was parsed.
        if (bundle != null && bundle.getString("single_object").isNotNullOrEmpty()) {
            selectedMate =
                Gson().fromJson(bundle.getString("single_object"), MatesModel.Result::class.java)
        }
        if (bundle != null && bundle.getString("id").isNotNullOrEmpty()) {
            otherUserId = bundle.getString("id")!!
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        tvName = findViewById(R.id.tv_name)
        val tvStatus = findViewById<AppCompatTextView>(R.id.tv_status)
        imgProfile = findViewById(R.id.img_profile)
        llInfo = findViewById(R.id.ll_info)
        recyclerView = findViewById(R.id.recycler_view)
        tvNoData = findViewById(R.id.tv_no_data)
        etMessage = findViewById(R.id.et_message)
        llChatBox = findViewById(R.id.ll_chat_box)
        imgAttachment = findViewById(R.id.img_attachment)
        imgSend = findViewById(R.id.img_send)

        tvNoData.setOnClickListener(this)
        imgAttachment.setOnClickListener(this)
        imgSend.setOnClickListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)

        llInfo.setOnClickListener(ProfileClickListener(this))

        // With a mate in the intent, name, picture and notification token come from it; without
        // one, they are left for ChatUserInfoListener on the partner's credentials node.
        if (selectedMate != null) {
            val mate = selectedMate!!

            otherUserId = mate.id!!.valueOrEmpty()

            SessionStore.openChatUserId = otherUserId

            partnerName = mate.first_name.valueOrEmpty() + " " + mate.last_name.valueOrEmpty()
            profilePicture = mate.profile_picture.valueOrEmpty()
            notificationToken = mate.notificationToken.valueOrEmpty()

            tvName.text = partnerName

            loadImage(this, profilePicture, imgProfile, R.drawable.ic_default_user)
        } else {
            SessionStore.openChatUserId = otherUserId

            // Kept in userInfoListener so onDestroy can remove it by the same path.
            userInfoListener = mDatabase.child("users").child(otherUserId).child("credentials")
                .addValueEventListener(ChatUserInfoListener(this))
        }

        loadConversation()

        loadChatPermission()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            val view = this.currentFocus
            if (view != null) {
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            finish()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Kept in step with onStop so SessionStore.openChatUserId holds the partner's id only while
     * this screen is started and is empty otherwise.
     */
    override fun onStart() {
        super.onStart()

        SessionStore.openChatUserId = otherUserId
    }

    /**
     * Cleared here, not in onDestroy, so the value is empty as soon as the screen is no longer
     * started.
     */
    override fun onStop() {
        super.onStop()

        SessionStore.openChatUserId = ""
    }

    /**
     * Each listener is removed from the exact path it was added on; conversationKey still names
     * the node of the current message listener because a reload removes the old listener before
     * changing the key.
     */
    override fun onDestroy() {
        super.onDestroy()

        conversationListener?.let { mDatabase.child("users").child(currentUserId).child("conversations").child(otherUserId).removeEventListener(it) }
        // removeEventListener on a reference only detaches listeners registered on that same path.
        messageListener?.let { mDatabase.child("conversations").child(conversationKey).removeEventListener(it) }
        userInfoListener?.let { mDatabase.child("users").child(otherUserId).child("credentials").removeEventListener(it) }
    }

    // load chat permission details
    fun loadChatPermission() {
        val params = HashMap<String, String>()
        params["user_id"] = otherUserId

        // A new Retrofit client is built on every call, with 60-second connect, read and write
        // timeouts and the auth header interceptor.
        val builder = Retrofit.Builder()
        val clientBuilder = OkHttpClient.Builder()
        val httpClient = clientBuilder
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()

        val retrofit = builder
            .client(httpClient)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiService = retrofit.create(ApiInterface::class.java)

        val call = apiService.chatPermission(params)

        val listener = object : NetworkCallHandler.Listener {
            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    val model = jsonResponse.body() as LoadAppModel?

                    if (model == null) return

                    val status = model.status.valueOrEmpty()
                    val message = model.message.valueOrEmpty()
                    // The status is compared as text; only "200" and "401" are acted on, and any
                    // other status, a null body or a null result leaves the screen unchanged.
                    when (status) {
                        "200" -> {
                            if (model.result == null) return

                            val result = model.result!!

                            val isAccess = result.is_access.valueOrEmpty()
                            // The chat box is only ever made visible here, when is_access is "1";
                            // no path in this method hides it again.
                            if (isAccess == "1") {
                                llChatBox.visibility = View.VISIBLE
                            }
                        }
                        "401" -> {
                            logoutAndRedirect(this@ChatActivity, message)
                        }
                        else -> {

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(code: Int, message: String) {

            }
        }

        // The request runs when this handler is constructed; errors reach onError, which does
        // nothing.
        NetworkCallHandler(this@ChatActivity, call, false, getString(R.string.loading), listener)
    }

    // load conversation details
    fun loadConversation() {
        // Offline, no listener is attached and no dialog shown, so the current list stays as it
        // is.
        if (!isOnline(this)) {
            coordinatorLayout.showSnackbar(getString(R.string.internet_error))
        } else {
            val loadingDialog = LoadingDialog(this)
            loadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingDialog.setCancelable(true)
            loadingDialog.show()

            // The previous ConversationListener is detached before the new one is added, so
            // repeated reloads keep only one watcher on the node.
            needsReload = true
            conversationListener?.let { mDatabase.child("users").child(currentUserId).child("conversations").child(otherUserId).removeEventListener(it) }
            conversationListener = mDatabase.child("users")
                .child(currentUserId)
                .child("conversations")
                .child(otherUserId)
                .addValueEventListener(ConversationListener(this, loadingDialog))
        }
    }

    // send message to server
    fun sendMessage() {
        // Checks run in order, the first failure shows its message and stops: connection, then the
        // payload for the current messageType, then that both user ids are present.
        if (!isOnline(this)) {
            coordinatorLayout.showSnackbar(getString(R.string.internet_error))
        } else if (messageType == 1 && !messageText.isNotNullOrEmpty()) {
            showToast(this, getString(R.string.type_a_message))
        } else if (messageType == 2 && !imagePath.isNotNullOrEmpty()) {
            coordinatorLayout.showSnackbar(getString(R.string.image_path_not_found))
        } else if (messageType == 3 && (!latitude.isNotNullOrEmpty() || !longitude.isNotNullOrEmpty())) {
            coordinatorLayout.showSnackbar(getString(R.string.pls_select_location))
        } else if (!currentUserId.isNotNullOrEmpty() || !otherUserId.isNotNullOrEmpty()) {
            coordinatorLayout.showSnackbar(getString(R.string.something_went_wrong))
        } else {
            // The timestamp is in whole seconds: a clock of 1,700,000,123,456 ms becomes
            // 1,700,000,123.
            val timestamp = System.currentTimeMillis() / 1000
            val params = HashMap<String, Any>()

            params["from_id"] = currentUserId.toInt()
            params["to_id"] = otherUserId.toInt()
            params["is_read"] = false
            // The ids and timestamp are stored as numbers, so both user ids must be numeric text
            // for toInt().
            params["timestamp"] = timestamp.toString().toInt()

            when (messageType) {
                1 -> {
                    params["type"] = "text"
                    // Only the content is passed through encrypt(); type, ids, timestamp and
                    // is_read are stored as plain values.
                    params["content"] = messageText.encrypt()
                }
                2 -> {
                    params["type"] = "photo"
                    params["content"] = imagePath.encrypt()
                }
                3 -> {
                    params["type"] = "location"
                    // Latitude and longitude are joined with a colon into one string before being
                    // encrypted.
                    params["content"] = "$latitude:$longitude".encrypt()
                }
                else -> {
                    return
                }
            }

            // canSend is set false only after validation passes, so a refused message never blocks
            // the next one.
            if (canSend) {
                canSend = false

                // With a known key the message is pushed under it; the message listener adds it to
                // the list, while this callback only clears the input and notifies the partner.
                if (conversationKey.isNotNullOrEmpty()) {
                    mDatabase.child("conversations")
                        .child(conversationKey)
                        .push()
                        .setValue(params)
                        .addOnSuccessListener {
                            etMessage.setText("")

                            canSend = true

                            sendPushNotification(this)
                        }
                        .addOnFailureListener {
                            canSend = true

                            coordinatorLayout.showSnackbar(getString(R.string.failed_message))
                        }
                } else {
                    // Two push() calls create a new conversation key and a message key beneath it,
                    // so the message reference's parent key becomes the conversation key.
                    mDatabase.child("conversations")
                        .push()
                        .push()
                        .setValue(params, DatabaseReference.CompletionListener { databaseError, databaseReference ->
                            if (databaseError == null && databaseReference.parent != null) {
                                // The parent of the written message reference is the new
                                // conversation node, whose key is recorded below.
                                val parent = databaseReference.parent!!
                                val key = parent.key.valueOrEmpty()
                                if (key.isNotNullOrEmpty()) {
                                    conversationKey = key

                                    val map = HashMap<String, Any>()
                                    map["location"] = conversationKey

                                    // The same "location" map is written under both users, so
                                    // either side's ConversationListener finds this conversation;
                                    // the write here also fires this screen's listener, which
                                    // attaches the message listener.
                                    mDatabase.child("users")
                                        .child(currentUserId)
                                        .child("conversations")
                                        .child(otherUserId)
                                        .setValue(map)

                                    mDatabase.child("users")
                                        .child(otherUserId)
                                        .child("conversations")
                                        .child(currentUserId)
                                        .setValue(map)

                                    etMessage.setText("")

                                    canSend = true

                                    sendPushNotification(this)
                                }
                            } else {
                                canSend = true

                                coordinatorLayout.showSnackbar(getString(R.string.failed_message))
                            }
                        })
                }
            }
        }
    }

    /**
     * option is the index given by onClickAttachment: 0 camera, 1 gallery, 2 location.
     */
    class AttachmentOptionListener(
        val option: Int,
        val activity: ChatActivity,
        val dialog: AlertDialog,
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            dialog.dismiss()

            // The dialog is dismissed first, whatever the option.
            when (option) {
                0 -> {
                    activity.mediaSource = 1
                    // From API level 23 permissions must be granted at runtime, so they are
                    // requested first; below it they are granted at install and the picker opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaPermissions(activity)
                    } else {
                        openImagePicker(activity)
                    }
                }
                1 -> {
                    activity.mediaSource = 2
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMediaPermissions(activity)
                    } else {
                        openImagePicker(activity)
                    }
                }
                2 -> {
                    val i = Intent(activity, SelectLocationActivity::class.java)
                    activity.startActivityForResult(i, 9)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun requestMediaPermissions(activity: ChatActivity) {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(ChatPermissionsListener(activity))
                .withErrorListener(ChatPermissionErrorListener(activity)).onSameThread().check()
        }

        @JvmStatic
        fun openImagePicker(activity: ChatActivity) {
            val options = PixOptions()
            // Must stay equal to the request code onActivityResult checks for picker results.
            options.requestCode = 13
            options.count = 1
            options.isFrontFacing = false
            options.imageQuality = ImageQuality.HIGH
            options.mode = 1
            Pix.start(activity, options)
        }

        @JvmStatic
        fun getCoordinatorLayout(activity: ChatActivity): CoordinatorLayout {
            return activity.coordinatorLayout
        }

        // send push message to partner
        @JvmStatic
        fun sendPushNotification(activity: ChatActivity) {
            // For text the plain messageText is sent, not its encrypted form; photos and locations
            // use a fixed string prefix plus a localized label.
            val text: String
            when (activity.messageType) {
                1 -> text = activity.messageText
                2 -> text = "\uD83D\uDCF7 ${activity.getString(R.string.photo)}"
                3 -> text = "\uD83D\uDCCD ${activity.getString(R.string.location)}"
                else -> return
            }

            val currentId = activity.getPreferenceString("user_id")
            val name =
                activity.getPreferenceString("first_name") + " " + activity.getPreferenceString(
                    "last_name"
                )

            // Nothing is sent without a name, text, sender id and the partner's notification
            // token; an empty token skips the notification.
            if (name.isNotNullOrEmpty() && text.isNotNullOrEmpty() && currentId.isNotNullOrEmpty() && activity.notificationToken.isNotNullOrEmpty()) {
                PushNotificationTask(AuthHeaderInterceptor(activity)).execute(
                    name,
                    text,
                    currentId,
                    activity.notificationToken
                )
            }
        }

        @JvmStatic
        fun refreshMessageList(activity: ChatActivity, dialog: LoadingDialog) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }

            if (activity.messages.isNotEmpty()) {
                activity.recyclerView.visibility = View.VISIBLE
                activity.tvNoData.visibility = View.GONE

                // The adapter is created once around the shared messages list; later calls only
                // notify it, so changes to that list are what it displays.
                if (activity.recyclerView.adapter == null) {
                    activity.recyclerView.adapter = ChatMessageAdapter(activity, activity.messages)
                } else {
                    activity.recyclerView.adapter!!.notifyDataSetChanged()
                }

                // Scrolls to the last message; with an empty list the no-data text is shown
                // instead and stays tappable to reload.
                activity.recyclerView.scrollToPosition(activity.messages.size - 1)
            } else {
                activity.recyclerView.visibility = View.GONE
                activity.tvNoData.visibility = View.VISIBLE
            }
        }
    }
}
