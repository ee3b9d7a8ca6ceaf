/*
 * Shows the signed-in user's recent chats from the Firebase Realtime Database, with a name search,
 * an empty-state text that retries the load, and a button that opens the screen for adding mates.
 * onCreate sets up the views and a one-time guide hint, then either loads at once when Firebase
 * has a current user, or first signs in again by the stored registration type and hands the result
 * to SignUpCompleteListener or RecentChatLoadListener. loadRecentChats listens on the user's
 * conversations node and, for each conversation, attaches a RecentChatsValueListener to the other
 * user's node, passing it the location and the loading dialog. updateListVisibility is the shared
 * end point that closes the dialog and shows either the list or the empty text. The removal
 * runnables in listeners join each load to the next load and to onDestroy, while searchText and
 * searchListener let freshly loaded rows be filtered again.
 */
package com.taltarel.chat

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.listeners.ClearChatSuccessListener
import app.chat.listeners.NoOpFailureListener
import app.chat.listeners.RecentChatLoadListener
import app.chat.listeners.RecentChatsValueListener
import app.chat.listeners.SignUpCompleteListener
import app.mingle.list.RecentChatAdapter
import app.network.LoadingDialog
import app.util.getPreferenceString
import app.util.isNotNullOrEmpty
import app.util.isOnline
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.taltarel.R
import com.taltarel.activities.SignInActivity
import com.taltarel.models.MatesModel
import app.mingle.widget.showcase.AlternateAnimationFactory
import app.mingle.widget.showcase.GuidePrefsManager
import app.mingle.widget.showcase.GuideView
import app.mingle.widget.showcase.StandardAnimationFactory
import app.mingle.widget.showcase.shape.TargetShape
import app.mingle.widget.showcase.target.ViewTarget

/**
 * Both the add button and the empty-state text send their taps to onClick, which picks the action
 * by view id.
 */
class RecentChatActivity : AppCompatActivity(),View.OnClickListener{
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var recyclerView: RecyclerView
    lateinit var tvNoData: AppCompatTextView
    lateinit var btnAdd: FloatingActionButton
    /**
     * Rows of the loaded chats, which this file only clears and reads; the adapter made in
     * updateListVisibility holds this same list, so it must be changed in place rather than
     * replaced.
     */
    var results: ArrayList<MatesModel.Result> = ArrayList()
    /**
     * Filled from preferences in onCreate before any load, since loadRecentChats builds its
     * database path from it.
     */
    var userId = ""
    /** Removes each database listener a load added; run before the next load and at destroy. */
    val listeners = ArrayList<Runnable>()
    /**
     * The search box's listener and its text, so chats that load while a query is typed are
     * filtered too.
     */
    var searchListener: SearchView.OnQueryTextListener? = null
    var searchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_chat)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The title is shown in tv_title instead, so the bar's own title is hidden; the up arrow
        // reaches onOptionsItemSelected as android.R.id.home.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.chat)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        recyclerView = findViewById(R.id.recycler_view)
        tvNoData = findViewById(R.id.tv_no_data)
        btnAdd = findViewById(R.id.btn_add)
        recyclerView.layoutManager = LinearLayoutManager(this)
        userId = getPreferenceString(this, "user_id")
        tvNoData.setOnClickListener(this)
        btnAdd.setOnClickListener(this)

        // One-time showcase hint pointing at the add button
        val showCase = GuideView(this)
        showCase.setTarget(ViewTarget(btnAdd))
        GuideView.setContentText(showCase, getString(R.string.chat_content))
        GuideView.setDismissText(showCase, getString(R.string.got_it))
        GuideView.setDismissOnTouch(showCase, true)
        GuideView.setDelay(showCase, 0)
        val simpleName = RecentChatActivity::class.java.simpleName
        showCase.singleUse = true
        // The prefs manager is keyed by this class's simple name, so the single-use state belongs
        // to this screen.
        showCase.prefsManager = GuidePrefsManager(showCase.context, simpleName)
        // The shape and animation factory are set only while still null, and the shape must exist
        // before setPadding below.
        if (showCase.shape == null) {
            showCase.setShape(TargetShape(showCase.target))
        }
        if (showCase.animationFactory == null) {
            if (!showCase.useAlternateAnimation) {
                showCase.setAnimationFactory(StandardAnimationFactory())
            } else {
                showCase.setAnimationFactory(AlternateAnimationFactory())
            }
        }
        showCase.shape.setPadding(showCase.shapePadding)
        showCase.show(this)
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            val uid = currentUser.uid
            // A non-blank uid that is not the text "null" loads at once, and the return skips the
            // sign-in branch below.
            if (uid.length > 0 && !uid.equals("null", ignoreCase = true)) {
                loadRecentChats()
                return
            }
        }
        // No signed-in Firebase user: sign in again with the stored registration type
        val registerType = getPreferenceString(this@RecentChatActivity, "register_type")
        // Three registration types are handled; any other value signs nothing in and leaves the
        // list unloaded.
        if (registerType.equals("normal", ignoreCase = true)) {
            val email = getPreferenceString(this@RecentChatActivity, "email")
            // The password is known only to the process that signed in; without it the list stays unloaded.
            val password = SignInActivity.password
            // Unlike the token branches, this completion goes to SignUpCompleteListener rather
            // than RecentChatLoadListener.
            if (password.isNotEmpty()) auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this@RecentChatActivity,
                    SignUpCompleteListener(this@RecentChatActivity))
        } else if (registerType.equals("google", ignoreCase = true)) {
            var GOOGLE_TOKEN = ""
            if (!"google_token".equals("null", ignoreCase = true)) {
                GOOGLE_TOKEN = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("google_token", "")!!
            }
            // An empty stored token, or the text "null", skips sign-in entirely.
            if (GOOGLE_TOKEN.length>0 && !GOOGLE_TOKEN.equals("null", ignoreCase = true)) {
                val credential =
                    GoogleAuthProvider.getCredential(GOOGLE_TOKEN+"", null)
                auth.signInWithCredential(credential)
                    .addOnCompleteListener(this@RecentChatActivity,
                        RecentChatLoadListener(this@RecentChatActivity))
            }
        } else if (registerType.equals("facebook", ignoreCase = true)) {
            var FACEBOOK_TOKEN = ""
            if (!"facebook_token".equals("null", ignoreCase = true)) {
                FACEBOOK_TOKEN = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("facebook_token", "")!!
            }
            // As with Google, no usable stored token signs nothing in.
            if (FACEBOOK_TOKEN.length>0 && !FACEBOOK_TOKEN.equals("null", ignoreCase = true)) {
                // The Facebook credential is built from the access token alone.
                val credential = FacebookAuthProvider.getCredential(FACEBOOK_TOKEN+"")
                auth.signInWithCredential(credential)
                    .addOnCompleteListener(this@RecentChatActivity,
                        RecentChatLoadListener(this@RecentChatActivity))
            }
        }
    }

    /**
     * Offline it only shows a snackbar: no dialog appears, and the old rows and listeners are
     * kept. Online it shows a cancelable loading dialog, drops the previous load's listeners and
     * rows, then attaches a child listener and a one-shot read to users/<userId>/conversations.
     */
    fun loadRecentChats() {
        if (!isOnline(this)) {
            showSnackbar(coordinatorLayout,
                getString(R.string.internet_error))
        } else {
            val loadingDialog = LoadingDialog(this@RecentChatActivity)
            // A transparent window background leaves only the dialog's own content visible.
            loadingDialog.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingDialog.setCancelable(true)
            loadingDialog.show()
            // The listeners of an earlier load go first, so a retry adds no second set.
            listeners.forEach { it.run() }
            listeners.clear()
            // Rows are cleared before any listener is attached, so the list is rebuilt from
            // nothing and the adapter sees the change on its next notify.
            results.clear()
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val databaseReference = firebaseDatabase.reference.child("users").child(userId)
                .child("conversations")
            // The child listener fires once for each existing conversation and stays attached
            // afterwards, so conversations added later also arrive here until the next load or
            // onDestroy removes it.
            val listener = databaseReference.addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(ds: DataSnapshot, s: String?) {
                    if (ds.exists()) {
                        // The child key is the other user's id, and the child's location value is
                        // handed to RecentChatsValueListener; an entry missing either one only
                        // refreshes the view.
                        val receiver = valueOrEmpty(ds.key)
                        val location = valueOrEmpty(ds.child("location").value.toString())
                        if (receiver.isNotNullOrEmpty() && location.isNotNullOrEmpty()) {
                            val database = FirebaseDatabase.getInstance()
                            val userReference =
                                database.reference.child("users").child(receiver)
                            // This value listener removes itself when it fires, so each entry is built
                            // once per load.
                            val userListener = userReference.addValueEventListener(
                                RecentChatsValueListener(
                                    this@RecentChatActivity,
                                    location,
                                    loadingDialog
                                )
                            )
                            // The removal is recorded even if the value listener never fires, so
                            // the next load or onDestroy still detaches it.
                            listeners.add(Runnable { userReference.removeEventListener(userListener) })
                        } else {
                            updateListVisibility(this@RecentChatActivity, loadingDialog)
                        }
                    } else {
                        updateListVisibility(this@RecentChatActivity, loadingDialog)
                    }
                }

                // Edits, removals and moves are ignored, so the list only reflects them after a
                // new load.
                override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                override fun onChildRemoved(dataSnapshot: DataSnapshot) {}

                override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                // A database error with usable text shows as a long snackbar with white text;
                // either way the view is updated so the dialog closes.
                override fun onCancelled(databaseError: DatabaseError) {
                    val error = databaseError.message
                    if (coordinatorLayout != null && error != null && error.length > 0 &&
                        !error.equals("null", ignoreCase = true)
                    ) {
                        val snackbar = Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG)
                        val sbView = snackbar.view
                        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        textView.setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    updateListVisibility(this@RecentChatActivity, loadingDialog)
                }
            })
            // The child listener's removal joins the same list as the per-user ones.
            listeners.add(Runnable { databaseReference.removeEventListener(listener) })
            // With no conversations onChildAdded never fires: one read, raised after it, settles the
            // empty state.
            databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(ds: DataSnapshot) {
                    // When the node exists this does nothing and leaves the per-child listeners to
                    // finish the load.
                    if (!ds.exists()) updateListVisibility(this@RecentChatActivity, loadingDialog)
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }

    /**
     * Detaches every listener from the last load, so database callbacks stop reaching this
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        listeners.forEach { it.run() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.search_menu, menu)
        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val searchMenuItem: MenuItem? = menu.findItem(R.id.action_search)
        var searchView: SearchView? = null
        if (searchMenuItem != null) {
            searchView = searchMenuItem.actionView as SearchView
            // The listener is kept in searchListener through also, so updateListVisibility can run
            // the filter again after new rows arrive.
            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to the SearchView's default handling.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                // A row matches when its first or last name contains the trimmed, lowercased
                // query; for example "an" matches first name "Anna" and also last name "Jordan".
                // Both names are read with !!, so every row is expected to have them set.
                override fun onQueryTextChange(newText: String): Boolean {
                    // The raw text is kept, so a blank value tells updateListVisibility that no
                    // search is active.
                    searchText = newText
                    val query = newText.trim().toLowerCase()
                    val filterResults = ArrayList<MatesModel.Result>()
                    for (model in results) {
                        val firstName = model.first_name!!.toLowerCase()
                        if (firstName.contains(query) || model.last_name!!.toLowerCase().contains(query)) {
                            filterResults.add(model)
                        }
                    }
                    // Each change gets a new adapter over a filtered copy. results is left
                    // untouched, and an empty query puts the adapter back on results itself, so
                    // clearing it brings back every row and later loads show.
                    recyclerView.adapter =
                        RecentChatAdapter(this@RecentChatActivity, "is_recent_chat", if (query.isEmpty()) results else filterResults)
                    recyclerView.adapter!!.notifyDataSetChanged()
                    return false
                }
            }.also { searchListener = it })
        }
        // The SearchView uses the searchable configuration of this activity's component, which
        // stays null when no menu item was found.
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The keyboard is hidden first so it does not stay open over the previous screen after
            // finish.
            android.R.id.home -> {
                // Hide the keyboard if a view has focus
                val v =
                    getCurrentFocus()
                if (v != null) {
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The view is assumed non-null; ids other than these two are ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_add -> onClickAdd(v)
            R.id.tv_no_data -> onClickNoDataFound(v)
        }
    }

    /**
     * Tapping the empty-state text works as a retry: online, it hides the text and loads again.
     */
    fun onClickNoDataFound(v: View) {
        // Offline, nothing loads: the text stays to be tapped again.
        if (isOnline(this)) tvNoData.visibility = View.GONE
        // Offline, loadRecentChats shows the connection snackbar instead of loading.
        loadRecentChats()
    }

    fun onClickAdd(v: View) {
        // The add screen is told its type through the "type" extra.
        val i = Intent(this, AddMatesToChatActivity::class.java)
        i.putExtra("type", "is_circle")
        startActivity(i)
    }

    companion object {
        /**
         * When isNotNullOrEmpty accepts the stored user_id, the stored names, push token and
         * picture are written under users/<user_id>/credentials with updateChildren, which changes
         * only these four keys and keeps the node's other children. Success goes to
         * ClearChatSuccessListener, and failure goes to a no-op listener.
         */
        inline fun updateCredentials(instance: RecentChatActivity) {
            val userId = getPreferenceString(instance, "user_id")
            if (userId.isNotNullOrEmpty()) {
                val map = HashMap<String, Any>()
                map["first_name"] = getPreferenceString(instance, "first_name")
                map["last_name"] = getPreferenceString(instance, "last_name")
                map["notificationToken"] = getPreferenceString(instance, "push_token")
                map["profile_picture"] = getPreferenceString(instance, "profile_picture")
                val firebaseDatabase = FirebaseDatabase.getInstance()
                firebaseDatabase.reference.child("users").child(userId)
                    .child("credentials").updateChildren(map)
                    .addOnSuccessListener(ClearChatSuccessListener(instance))
                    .addOnFailureListener(NoOpFailureListener.INSTANCE)
            }
        }

        /**
         * Every load path in this file ends here: an absent or empty conversations node, an entry
         * without a receiver or location, and a cancelled listener.
         */
        @JvmStatic
        inline fun updateListVisibility(instance: RecentChatActivity,loadingDialog: LoadingDialog) {
            // The dialog is dismissed only while showing, so repeated calls in one load are
            // harmless for it.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss()
            }
            // For example, right after a load clears results, an entry missing its location
            // arrives here with zero rows, so the empty text shows until rows are added and a
            // later call shows the list.
            if (instance.results.size>0) {
                instance.recyclerView.visibility = View.VISIBLE
                instance.tvNoData.visibility = View.GONE
                // The adapter is created once over results itself. Later calls only notify, which
                // works because results is changed in place. While a query is typed, the search
                // runs again, so new or changed chats that match show.
                if (instance.searchText.isNotBlank()) {
                    // A non-blank searchText means a query was typed, so onCreateOptionsMenu has
                    // already stored the listener.
                    instance.searchListener!!.onQueryTextChange(instance.searchText)
                } else if (instance.recyclerView.adapter == null) {
                    instance.recyclerView
                        .setAdapter(RecentChatAdapter(instance, "is_recent_chat", instance.results))
                } else {
                    instance.recyclerView.adapter!!.notifyDataSetChanged()
                }
            } else {
                // The empty text is also the retry control, handled by onClickNoDataFound.
                instance.recyclerView.visibility = View.GONE
                instance.tvNoData.visibility = View.VISIBLE
            }
        }
    }
}
