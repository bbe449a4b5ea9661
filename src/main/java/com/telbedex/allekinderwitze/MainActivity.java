/*
 * Shows a built-in array of jokes one at a time on a single screen, with buttons to step forward,
 * step back, jump to a random joke or open a store search. All four buttons go through one click
 * handler, which changes the zero-based joke index and then redraws the joke text and its
 * "n/total" counter. The index and a launch counter are read from private preferences in onCreate
 * before the first redraw, and are written back in onPause and onDestroy. Once the counter exceeds
 * maxOpened, pressing back shows a rating dialog instead of closing, and either answer pushes the
 * counter far below the threshold.
 */
package com.telbedex.allekinderwitze;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

/**
 * The activity registers itself as the click listener of every button, so all button handling is
 * dispatched from one onClick by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Text view that shows the current joke; set only in updateJoke.
	 */
	private TextView joke;
	/**
	 * Shows the one-based position and the total, such as "1/N" for index 0.
	 */
	private TextView jokeNumber;
	private Button next;
	private Button previous;
	private Button random;
	private Button more;

	/**
	 * Counts how many times this activity has been destroyed, starting from 1 when nothing is
	 * stored; compared with maxOpened in onBackPressed.
	 */
	private int opened;

	/**
	 * Zero-based index into jokes; nextJoke, previousJoke and randomJoke each keep it between 0
	 * and jokesNumber - 1.
	 */
	private int jokeNumberValue;
	/**
	 * Holds a copy of the text currently on screen, refreshed on each updateJoke.
	 */
	private String jokeValue = "";

	/**
	 * Banner ad whose pause, resume and destroy calls follow the activity lifecycle methods below.
	 */
	private AdView ad;
	
	/**
	 * If this number gets bigger than "maxOpened", the user can review this
	 * App.
	 */
	private int maxOpened = 3;

	/**
	 * Preferences load before updateJoke so the restored index is shown, and loadViews must run
	 * before configViews and updateJoke because both use the view fields it fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loadSharedPreferences();
		loadViews();
		configViews();

		updateJoke();

	}

	/**
	 * The index changes first and updateJoke runs afterwards for every click, including the more
	 * button and unknown ids, which simply redraw the same joke.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			more();
			break;
		case R.id.previous:
			previousJoke();
			break;
		case R.id.random:
			randomJoke();
			break;
		case R.id.next:
			nextJoke();
			break;
		default:
			break;
		}

		updateJoke();

	}

	private void more() {
		// The market: scheme is handled by the Play Store app. Without one, startActivity throws
		// ActivityNotFoundException, and the tap does nothing.
		try {
			// The new-task flag starts the store in its own task, clear-top drops any activities
			// above an existing instance of the target, and no-animation suppresses the
			// transition.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:Sample Publisher"))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION));
		} catch (ActivityNotFoundException e) {
		}

	}

	/**
	 * Reads the joke at the current index and writes both text views, so it must follow any change
	 * to jokeNumberValue.
	 */
	private void updateJoke() {

		jokeValue = jokes[jokeNumberValue]; // Selecting a joke from Array

		joke.setText(jokeValue);
		// Adds 1 for display, so with jokesNumber N, index 0 shows "1/N" and index N-1 shows
		// "N/N".
		jokeNumber.setText(Integer.toString(jokeNumberValue + 1) + "/"
				+ jokesNumber);
	}

	/**
	 * Wraps past the end: with N jokes at index N-1, adding 1 gives N, which is greater than N-1,
	 * so the index becomes 0.
	 */
	private void nextJoke() {
		jokeNumberValue += 1;

		if (jokeNumberValue > jokesNumber - 1) {
			jokeNumberValue = 0;
		}
	}

	/**
	 * Wraps below the start: from index 0 the value becomes -1, and the index is then set to N-1,
	 * the last joke.
	 */
	private void previousJoke() {
		jokeNumberValue -= 1;

		if (jokeNumberValue < 0) {
			jokeNumberValue = jokesNumber - 1;
		}
	}

	/**
	 * nextInt returns a value from 0 to jokesNumber - 1, so the result is always a valid index,
	 * though it may equal the current one.
	 */
	private void randomJoke() {
		jokeNumberValue = rand.nextInt(jokesNumber);
	}

	private void configViews() {
		next.setOnClickListener(this);
		previous.setOnClickListener(this);
		random.setOnClickListener(this);
		more.setOnClickListener(this);

	}

	/**
	 * Casts each view found in the layout to its widget type; the ad starts loading here as soon
	 * as the screen is built.
	 */
	private void loadViews() {
		joke = (TextView) findViewById(R.id.joke);
		jokeNumber = (TextView) findViewById(R.id.joke_number);
		next = (Button) findViewById(R.id.next);
		previous = (Button) findViewById(R.id.previous);
		random = (Button) findViewById(R.id.random);
		more = (Button) findViewById(R.id.more);

		ad = (AdView) findViewById(R.id.ad);
		ad.setVisibility(View.VISIBLE);
		ad.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Only forwards to the superclass, without touching any state.
	 */
	public void onStart() {
		super.onStart();

	}

	/**
	 * The ad is paused before the superclass call, the reverse of onResume, which resumes it
	 * after.
	 */
	public void onPause() {
		ad.pause();
		super.onPause();
		// The system may kill the process after a pause without calling onDestroy.
		saveSharedPreferences();

	}

	public void onResume() {
		super.onResume();
		ad.resume();
	}

	/**
	 * The counter is incremented before saving so that this close is included in the stored value;
	 * the ad is released last.
	 */
	public void onDestroy() {
		super.onDestroy();
		opened++;

		saveSharedPreferences();
		ad.destroy();
	}

	/**
	 * Both keys are written to the same private file that loadSharedPreferences reads, and commit
	 * writes synchronously before returning, which matters because the process may end right after
	 * onPause or onDestroy.
	 */
	private void saveSharedPreferences() {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences("user_preferences",
				MODE_PRIVATE);
		SharedPreferences.Editor spe = settings.edit();

		// Store the current joke index
		spe.putInt("joke_nr", jokeNumberValue);
		// Store the number of times the app has been opened
		spe.putInt("opened", opened);

		// Commit the edits !
		spe.commit();
	}

	/**
	 * Missing keys fall back to defaults, so a first launch starts at joke index 0 with the
	 * counter at 1.
	 */
	private void loadSharedPreferences() {
		// Get saved data from SharedPreferences
		SharedPreferences sp = getSharedPreferences("user_preferences",
				MODE_PRIVATE);
		jokeNumberValue = sp.getInt("joke_nr", 0);
		opened = sp.getInt("opened", 1);

	}

	/**
	 * With the counter starting at 1 and maxOpened at 3, the first three launches increment it to
	 * 2, 3 and 4 on destroy, so the dialog first appears on the fourth launch. Showing the dialog
	 * does not close the activity; after an answer the counter is negative, so the next back press
	 * reaches finish.
	 */
	public void onBackPressed() {

		if (opened > maxOpened) {
			showReviewDialog();
		} else {
			finish();
		}

	}

	/**
	 * A method to show a dialog to the user asking if he wants to review the
	 * app. If he says yes, the play store app will be opened; either way the
	 * dialog will not be shown again.
	 */
	private void showReviewDialog() {

		// Builds a two-button rating prompt; both buttons reset the counter, so whichever one is
		// chosen, it will not be shown again.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		builder.setTitle("Bewertung");
		builder.setMessage("Hallo geehrter Nutzer meiner App :P\n"
				+ "Was hältst du davon eine Bewertung zu "
				+ getResources().getString(R.string.app_name)
				+ " abzugeben? :)\n"
				+ "(Damit ich die App immer weiter verbessern und alle Bugs entfernen kann)");
		// Disables dismissal by back or outside touch, so the dialog can only close through one of
		// the two buttons, each of which resets the counter.
		builder.setCancelable(false);
		builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(MainActivity.this,
						"Vielen Dank für die Unterstützung! :)",
						Toast.LENGTH_SHORT).show();
				// The app's own package name selects its store details page.
				openPlayStoreApp(getPackageName());
				// A large negative value keeps opened at or below maxOpened for about a million
				// more destroys. The value is persisted in onPause and onDestroy.
				opened = -1000000;
				dialog.dismiss();
			}

			// Helper declared inside the anonymous listener, so only the positive button can use
			// it.
			private void openPlayStoreApp(String package_) {
				// Open the Google Play Store page of the given package; without a store app
				// nothing opens.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
					// We are using the market:// URL Scheme to jump to play store
							.parse("market://details?id=" + package_)));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(
						MainActivity.this,
						"Alles klar, ich werde dich nicht noch einmal stören :)",
						Toast.LENGTH_SHORT).show();
				// Same reset as the positive button, so declining also prevents the dialog from
				// being shown again.
				opened = -1000000;
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Unseeded generator created with the activity and used only by randomJoke.
	 */
	private Random rand = new Random();

	/**
	 * Every index from 0 to jokesNumber - 1 is reachable through the buttons; the stored index is
	 * used directly against this array on restore.
	 */
	private String[] jokes = {
			"Alle Kinder schauen auf das brennende Haus, nur nicht Klaus, der schaut heraus...",
			"Alle Kinder laufen ums Lagerfeuer, nur nicht Gitte, die sitzt in der Mitte!",
			"Alle Kinder fahren mit dem Rad, nur nicht Nette, die hängt an der Kette!",
			"Alle Kinder schauen auf den großen Felsen, nur nicht Gunter, der liegt drunter.",
			"Alle Kinder schwimmen im See, nur nicht Sabine, die hängt in der Turbine!",
			"Alle laufen über die Straße, nur nicht Rolf, der klebt am Golf!",
			"Alle laufen in den Bunker, nur nicht Renate, die fängt die Granate!",
			"Alle Kinder pinkeln in die Rinne, nur nicht Inge, die liegt drinne!",
			"Alle Kinder haben Haare, nur der Thorsten der hat Borsten",
			"Alle Kinder fahren mit dem Zug, nur Sabine liegt auf der Schiene",
			"Alle Kinder schwimmen im Meer, nur der Kai kämpft mit dem Hai.",
			"Alle Kinder gehen auf den Friedhof, nur nicht Hagen, der wird getragen",
			"Alle Kinder hüpfen über die Schlucht! Nur nicht Peter! Dem fehlt ein Meter!",
			"Alle Kinder schaun ins Backrohr. Nur nicht Ute, die sitzt bei der Pute!",
			"Allen Kinder steht das Wasser bis zum Hals, bis auf Rainer, der war kleiner.",
			"Alle Kindern steigen aus dem brennenden Auto, nur nicht Kurt, der hängt am Gurt!",
			"Alle Kinder nehmen ab, nur nicht Jutta, die frisst Butter",
			"Alle Kinder schauen aus dem Flugzeug außer Mirabella die hängt am Propeller",
			"Alle Kinder liefen über die Straße. Nur nicht Traudi die pickt am Audi.",
			"Alle Kinder laufen aus der brennenden Schule. Nur nicht Flo der sitzt am Klo.",
			"Alle Kinder stehen auf dem Berg, nur nicht Gunther, der kotzt runter",
			"Alle Kinder springen vom 10-Meter Brett, nur nicht Roland, der spring vom Klorand.",
			"Alle Kinder warten auf den Hai, nur nicht Schröder, der ist der Köder.",
			"Alle Kinder laufen über die Wiese, nur Biene tritt auf die Mine!",
			"Alle Kinder heißen Gerhard, nur nicht Hans, der heißt Franz.",
			"Alle Kinder bremsen vor der Schlucht, nur nicht Peter, der bremst später!",
			"Alle Kinder stehen um den Scheiterhaufen, nur nicht Jutta, sie glaubte an Luther.",
			"Alle Kinder rauchen Marlboro, nur nicht die Romana, denn die raucht Marihuana!",
			"Alle spielen mit dem Messer, nur nicht Fredl, dem steckts im Schädl.",
			"Alle Kinder trinken Whiskey-Sprite, nur nicht Jürgen der muss würgen!",
			"Alle Kinder streicheln den Hund. Nur Raul hat den Kopf im Hundemaul.",
			"Alle Kinder essen Nudeln, nur die Jutta isst Hundefutter!",
			"Alle Kinder backen einen Kuchen, nur Annamirl pickt am Quirl!",
			"Alle boarden über die Piste, nur Rene steckt im Schnee.",
			"Alle Kinder gehen über das Eis. Nur nicht Vera, die ist schwerer.",
			"Alle Kinder hören den Schuss, nur nicht Walter, dem galt er",
			"Alle Kinder pinkeln die Schlucht hinunter nur nicht Gunter der steht DRUNTER",
			"Alle Kinder gehen über den Sumpf, außer Gunter- der geht unter.",
			"Alle Kinder schauen aus dem Hochhaus, nur nicht Gunter, der springt runter!",
			"Alle Kinder schwimmen im See, nur Gunter taucht mit einem Hai unter.",
			"Alle Kinder spielen Fußball. Nur nicht Christoph, der pisst noch.",
			"Alle knabbern an den Äpfeln vom Apfelbaum, nur nicht Gerlinde, die knabbert an der Rinde.",
			"Alle rennen aus dem brennenden Kino, nur nicht Abdul, der hängt im Klappstuhl.",
			"Alle Kinder lieben Mario, nur nicht Moni, die liebt Toni!",
			"Alle Kinder springen mit Bundgee-Seil. Nur nicht Simone: Die springt ohne!",
			"Alle Kinder retten sich vor dem Erdbeben, nur nicht Hagen, der wird vom Regal erschlagen",
			"Alle Kinder pinkeln in die Rinne, nur nicht Minne, die steht drinne.",
			"Alle Kinder essen Schnitzel, nur nicht Susanne, die liegt in der Pfanne.",
			"Alle Kinder haben einen Hund, außer Rolf der hat nen Wolf.",
			"Alle Kinder haben Haare, außer Torsten der hat Borsten",
			"Allen Kindern hat’s geschmeckt - außer Jürgen der muss würgen",
			"Alle Kinder essen Pommes. Nur nicht Jürgen der muss würgen.",
			"Alle Kinder heißen Peter nur nicht Hans, der heißt Franz!",
			"Alle Kinder stehn bis zum Hals in der Scheiße, nur nicht Heiner, der ist kleiner.",
			"Alle Kinder gehen zum Friedhof, außer Hagen, der wird getragen.",
			"Alle Kinder bleiben vor dem Abgrund stehen, außer Peter, der geht noch n Meter.",
			"Alle Kinder spielen mit dem Galgen, nur nicht Sieglinde, die baumelt im Winde.",
			"Alle Kinder rennen über die Strasse, nur nicht Rolf, der hängt am Golf.",
			"Alle Kinder lieben junge Mädels, nur nicht Thomas, der liebt Omas.",
			"Alle Kinder spielen im Garen, nur nicht Uschi, die spielt mit Ihrer... KATZE.",
			"Alle Kinder laufen in den Bunker, nur nicht Beate, die fängt ´ne Granate.",
			"Alle Kinder sitzen um das Lagerfeuer, nur nicht Brigitte, die sitzt in der Mitte.",
			"Alle Kinder stehen im Wasser, nur nicht Reiner, der war kleiner.",
			"Alle Kinder spielen auf dem elektrischen Stuhl, nur nicht Walter, der spielt am Schalter.",
			"Alle Kinder rennen vor dem Panzer, nur nicht Gunther, der liegt drunter.",
			"Alle Kinder kaufen bei Neckermann, nur nicht Andrea, die kauft bei Ikea.",
			"Alle Kinder sind mutig, nur nicht Sven, der fängt an zu flenn'.",
			"Alle Kinder spielen im Sandkasten, nur nicht Ulli, der spielt im Gulli.",
			"Alle Kinder rennen über's Eis, nur nicht Vera, die war schwerer.",
			"Alle Kinder haben Ohren, nur mein Enkel, der hat Henkel.",
			"Alle Kinder sind pünktlich, nur Peter kommt später.",
			"Alle Kinder fahren mit der Straßenbahn, außer Sabine, die liegt auf der Schiene.",
			"Alle Kinder lieben junge Mädchen, außer Thomas, der liebt Omas.",
			"Alle Kinder springen über die Schlucht, nur nicht Peter - dem fehlt ein Meter.",
			"Alle bremsten vor dem Bahndamm, nur nicht Isabell -die war zu schnell!",
			"Alle Kinder tanzen auf der Walze, nur nicht Günther - der liegt drunter.",
			"Alle Kinder gehen zur Beerdigung, nur nicht Hagen - der wird getragen.",
			"Alle Kinder tanzen um den Galgen, nur nicht Sieglinde - die schaukelt im Winde.",
			"Alle Kinder spielen mit dem Hai, nur nicht Schröder - der ist Köder.",
			"Alle Kinder tanzen um das Feuer, nur nicht Brigitte - die steht in der Mitte",
			"Alle Kinder schauen auf das Unfallauto, nur nicht Kurt - der hängt im Gurt.",
			"Alle Kinder spielen Fußball auf der Straße, nur nicht Rolf - der klebt am Golf.",
			"Alle Kinder spielen auf der Wiese. Nur nicht Belinda, die kriegt schon Kinder.",
			"Allen steht das Wasser bis zum Hals; außer Heiner - der ist kleiner.",
			"Alle laufen über die Straße - nur nicht Ulli, der fällt in den Gulli.",
			"Alle blasen Posaune, außer Ruth - die bläst Knuth.",
			"Alle Vögel fliegen hoch, nur nicht Jochen - der kommt gekrochen.",
			"Alle Knaben wollen bumsen, nur nicht Günther -der holt ihn runter.",
			"Alle fahren mit 'nem Panzer, nur nicht Annette, die liegt unter der Kette.",
			"Alle Kinder mögen deutschen Wein, nur nicht Jürgen, der kriegt das Würgen!",
			"Alle Kinder haben Haare - nur nicht Torsten, der hat Borsten.",
			"Alle Kinder haben Haare - nur nicht Klaus, dem fallen sie aus.",
			"Alle kaufen bei Neckermann - nur nicht Andrea, die kauft bei IKEA.",
			"Alle Kinder schlafen mit Ihrem Teddybär - außer Andrea, die schläft vor'm Fernseher.",
			"Alle bekommen ein Knöllchen - nur nicht Klaus, der steht im Parkhaus.",
			"Alle erschießen den angreifenden Feind - nur nicht Richard, der hat gesichert.",
			"Alle Kinder beobachten den hungrigen Löwen - nur nicht Andrea, die geht etwas näher.",
			"Alle Kinder fahren an das Mittelmeer - nur nicht Andrea, die fährt nach Korea.",
			"Alle Kinder pinkeln in die Rinne - nur nicht Inge, die liegt drinne.",
			"Alle lieben Maggi, nur nicht Manni, der liebt Pfanni." };

	/**
	 * Must stay below jokes, because field initializers run in declaration order and a forward
	 * reference to jokes here would not compile.
	 */
	private int jokesNumber = jokes.length;

}
