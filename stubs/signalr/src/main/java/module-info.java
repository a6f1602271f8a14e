// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
module signalr {
    requires io.reactivex.rxjava3;
    requires okhttp3;
    requires com.google.gson;

    exports com.microsoft.signalr;
}
