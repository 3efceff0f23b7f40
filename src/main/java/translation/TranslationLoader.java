/*
 * Declares a loader of legal-basis localizations for a language, in Kotlin coroutine style: the
 * result comes through the continuation, and the returned Object may be null.
 */
package translation;

import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;

public interface TranslationLoader {
    @Nullable
    Object fetchTranslations(@NotNull String language, boolean isImportMessageLanguageEnabled, @NotNull Continuation<? super LegalBasisLocalization> continuation);
}
