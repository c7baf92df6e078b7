/*
 * Exposes a text-to-speech engine service whose language checks follow the device's default
 * locale, plus static helpers that drive a platform TextToSpeech instance for speech inside the
 * app. The helpers share static state. initTts stores the context and settings and creates the
 * engine, whose init callback sets ready once the default locale is accepted. speak needs ready,
 * the engine and the settings, and checks the speech-enabled setting on each call. shutdownTts
 * releases the engine and clears ready, so speak does nothing until initTts runs again. Every
 * helper catches and drops its own exceptions.
 */
package com.draratro.aclock;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

import core.TtsSettings;
import core.AppResources;

public class SoTTSService extends TextToSpeechService {

    /**
     * These fields are static, so all service instances and helpers share one engine; shutdownTts
     * clears tts and ready, while context and settings keep what initTts last stored.
     */
    private static TextToSpeech tts = null;
    private static Context context = null;
    private static TtsSettings settings = null;
    private static boolean ready = false;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            initTts(getApplicationContext());
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing ready here makes any speak call after the service is destroyed return
            // early.
            shutdownTts();
        } catch (Exception e) {

        }
    }

    @Override
    protected String[] onGetLanguage() {
        System.out.println("TTS On Get Language");
        // Only the language part of the default locale is reported, for example "en" for en_US,
        // with no country or variant.
        return new String[]{Locale.getDefault().getLanguage()};
    }

    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        try {
            System.out.println("TTS Is Language available? "+Locale.getDefault().getLanguage()+" :: "+lang);
            System.out.println("TTS Is Country available?  "+Locale.getDefault().getCountry()+" :: "+country);
            // With default locale en_US, the request en/US returns LANG_COUNTRY_AVAILABLE, while
            // en/GB falls through to LANG_AVAILABLE; the variant is never checked.
            if (Locale.getDefault().getLanguage().equals(lang)) {
                System.out.println("TTS On Language available!");
                if (Locale.getDefault().getCountry().equals(country)) {
                    System.out.println("TTS On Country available!");
                    return TextToSpeech.LANG_COUNTRY_AVAILABLE;
                }
            } else {
                // Any other language is reported as available as well
                System.out.println("TTS On Language Available!!!");
            }
        } catch (Exception e) {
            
        }

        return TextToSpeech.LANG_AVAILABLE;
    }

    @Override
    protected int onLoadLanguage(String lang, String country, String variant) {
        System.out.println("TTS On Load Language");
        // Nothing is loaded, so loading reports the same code as the availability check.
        return onIsLanguageAvailable(lang, country, variant);
    }

    @Override
    protected void onStop() {
        System.out.println("TTS On Stop");
    }

    @Override
    protected void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        System.out.println("TTS On Synthesis");
    }
    
    public static String currentLanguageName() {
    	try {
            // Gives the language name in the default locale, such as "English" for en_US; the code
            // "en" is returned only if this throws.
            return Locale.getDefault().getDisplayLanguage();
    	}catch(Exception e) {

        }
        return "en";
    }
    
    public static void openTtsDataInstaller() {
    	try {
            if (context == null) {
                return;
            }
            Intent installIntent = new Intent();
            // Starting an activity from a non-activity context such as the application context
            // requires FLAG_ACTIVITY_NEW_TASK.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            context.startActivity(installIntent);
        } catch (Exception e) {

        }
    }

    public void initTts(Context _context) {
        try {
            settings = TtsSettings.getInstance();
            context = _context;
            if (context == null) {
                return;
            }
            tts = new TextToSpeech(_context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The engine is usable only after this callback reports SUCCESS. ready is set
                    // only when the default locale is accepted, so missing or unsupported data
                    // keeps speak silent and opens the installer instead.
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.getDefault());
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            System.out.println("TTS Language is not supported");
                            openTtsDataInstaller();
                        } else {
                            System.out.println("TTS Language is supported: " + Locale.getDefault());
                            ready = true;
                            // This first utterance goes through speak, so it is skipped when
                            // speech is disabled in the settings.
                            speak(AppResources.getInstance().getString(R.string.app_name));
                        }
                    } else {
                        System.out.println("TTS Initialization Failed!");
                        openTtsDataInstaller();
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    public static void shutdownTts() {
        try {
            if (tts != null) {
                // stop cuts off current and queued speech before shutdown releases the engine;
                // nulling tts makes the next initTts create a new instance.
                tts.stop();
                tts.shutdown();
                ready = false;
                tts = null;
                System.out.println("TTS SERVICE SHUTDOWN");
            }
        } catch (Exception e) {

        }
    }
    
    public static void speak(String speech) {
    	try {
            // Text sent before onInit succeeds, after shutdown, or while null or empty is dropped
            // without a sound.
            if (!ready || speech == null || speech.isEmpty() || tts == null || settings == null) {
                return;
            }
            if (!settings.isSpeechEnabled()) {
                System.out.println("TTS Disable speak: " + speech);
                return;
            }

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    System.out.println("TTS speak start: " + utteranceId);
                }

                @Override
                public void onDone(String utteranceId) {
                    System.out.println("TTS speak done: " + utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    System.out.println("TTS speak error: " + utteranceId);
                }
            });
            System.out.println("TTS speak: "+speech);

            String myUtteranceId = "PROCESS_TEXT_UTT_ID";
            // QUEUE_FLUSH discards anything still playing or queued, so the newest text wins;
            // every call uses the same utterance id.
            tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null, myUtteranceId);
        } catch (Exception e) {

        }

    }

    public static void stopSpeaking() {
        try {
            // Unlike shutdownTts, this keeps the engine and the ready flag, so speak works again
            // right away.
            if (tts != null) {
                tts.stop();
                System.out.println("TTS SERVICE STOP");
            }
        } catch (Exception e) {

        }
    }
}
