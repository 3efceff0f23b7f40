package garvevo;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;

/**
 * The result arrives through the continuation as a GarveVoProviderList, and the returned Object
 * may be null.
 */
public interface GarveVoProviderLoader {
    @Nullable
    Object loadGarveVoProviderList(@NotNull Map<String, String> cdnParams, @NotNull Continuation<? super GarveVoProviderList> continuation);
}
