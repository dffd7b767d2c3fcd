package service;

import androidx.core.app.JobIntentService;

/**
 * The base of the app's background services: each is started with enqueueWork and handles its
 * intents one after another in onHandleWork.
 */
public abstract class BaseIntentService extends JobIntentService {
}
