package server;

/** Replacement server: endpoints of the patients area (shared/api/patients.md). */
public final class PatientsApi {
	public static void register() {
	}
}
