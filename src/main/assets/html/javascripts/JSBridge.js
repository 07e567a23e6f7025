/*
 * Bridge between the article page and the app (com.simple.jsbridge).
 *
 * The page calls NDB.call(method, params, callback). The app is reached through prompt() with
 *   NDB://<bridge name>:<callback id>/<method>?<url-encoded JSON params>
 * and answers later with NDB.onFinish('<callback id>', json). The bridge name is not known to the
 * page: the app tells it with NDB.onReady(name) after AndroidJsConnector.connect(); calls made
 * before that are queued and sent then.
 */
(function () {
    var NDB = window.NDB = window.NDB || {};
    var callbacks = {};
    var queue = [];
    var nextId = 1;
    var bridgeName = null;

    function send(call) {
        var id = nextId++;
        if (typeof call.callback === 'function') {
            callbacks[id] = call.callback;
        }
        var json = JSON.stringify(call.params || {});
        prompt('NDB://' + bridgeName + ':' + id + '/' + call.method + '?' + encodeURIComponent(json));
    }

    NDB.call = function (method, params, callback) {
        var call = {method: method, params: params, callback: callback};
        if (bridgeName === null) {
            queue.push(call);
        } else {
            send(call);
        }
    };

    NDB.onReady = function (name) {
        bridgeName = name;
        var pending = queue;
        queue = [];
        for (var i = 0; i < pending.length; i++) {
            send(pending[i]);
        }
    };

    NDB.onFinish = function (id, json) {
        var callback = callbacks[id];
        if (callback) {
            delete callbacks[id];
            callback(json || {});
        }
    };

    if (window.AndroidJsConnector) {
        window.AndroidJsConnector.connect();
    }
})();
