package translation;

/**
 * Stand-in for the translation service client that MyFirebaseMessagingService uses (not served):
 * it cannot translate, so start() reports onError and the caller posts the text untranslated.
 */
public class Translator {

	public interface TranslationListener {
		void onTranslated(String transText);

		void onError(String errStr);
	}

	private final TranslationListener listener;

	public Translator(TranslationListener listener) {
		this.listener = listener;
	}

	public void setSourceLanguage(String language) {
	}

	public void setTargetLanguage(String language) {
	}

	public void setText(String text) {
	}

	public void start() {
		listener.onError("no translation service");
	}
}
