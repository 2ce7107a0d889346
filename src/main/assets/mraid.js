// MRAID 2.0 for rm interstitials. The ad calls window.mraid; the SDK calls window.mraidBridge
// (ads/mraid/BridgeScript), and each command goes to the SDK as mraid://<command>?<params>.
(function () {
    var state = 'loading', placementType = 'interstitial', viewable = false;
    var maxSize = {width: 0, height: 0}, position = {x: 0, y: 0, width: 0, height: 0};
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = {width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true};
    var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
    var listeners = {};

    function send(command, params) {
        var query = [];
        for (var key in params) {
            if (params[key] !== undefined && params[key] !== null) {
                query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
            }
        }
        window.location.href = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
    }

    function fire(event) {
        var args = Array.prototype.slice.call(arguments, 1);
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(window, args);
        }
    }

    function copy(from, to) {
        for (var key in from) {
            to[key] = from[key];
        }
    }

    window.mraid = {
        getVersion: function () { return '2.0'; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!listener || list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return viewable; },
        getMaxSize: function () { return {width: maxSize.width, height: maxSize.height}; },
        getScreenSize: function () { return {width: maxSize.width, height: maxSize.height}; },
        getCurrentPosition: function () { var p = {}; copy(position, p); return p; },
        getDefaultPosition: function () { var p = {}; copy(position, p); return p; },
        getExpandProperties: function () { var p = {}; copy(expandProperties, p); return p; },
        setExpandProperties: function (properties) { copy(properties, expandProperties); },
        getResizeProperties: function () { var p = {}; copy(resizeProperties, p); return p; },
        setResizeProperties: function (properties) { copy(properties, resizeProperties); },
        getOrientationProperties: function () { var p = {}; copy(orientationProperties, p); return p; },
        setOrientationProperties: function (properties) {
            copy(properties, orientationProperties);
            send('setOrientationProperties', orientationProperties);
        },
        supports: function (feature) { return feature === 'calendar' || feature === 'storePicture'; },
        open: function (url) { send('open', {url: url}); },
        close: function () { send('close'); },
        useCustomClose: function (use) {
            expandProperties.useCustomClose = use;
            send('useCustomClose', {shouldUseCustomClose: use});
        },
        expand: function (url) {
            send('expand', {url: url, shouldUseCustomClose: expandProperties.useCustomClose});
        },
        resize: function () { send('resize', resizeProperties); },
        playVideo: function (url) { send('playVideo', {videoUrl: url}); },
        storePicture: function (url) { send('storePicture', {pictureUrl: url}); },
        createCalendarEvent: function (event) {
            var params = {};
            copy(event, params);
            // Dates go as milliseconds since the epoch.
            if (event.start) params.start = new Date(event.start).getTime();
            if (event.end) params.end = new Date(event.end).getTime();
            send('createCalendarEvent', params);
        },
        log: function (message) { send('log', {msg: message}); }
    };

    window.mraidBridge = {
        ready: function (type, newState, maxWidth, maxHeight, width, height, x, y) {
            placementType = type;
            maxSize = {width: maxWidth, height: maxHeight};
            position = {x: x, y: y, width: width, height: height};
            state = newState;
            fire('ready');
            fire('stateChange', state);
        },
        stateChanged: function (newState) {
            state = newState;
            fire('stateChange', state);
        },
        sizeChanged: function (width, height, x, y) {
            position = {x: x, y: y, width: width, height: height};
            maxSize = {width: width, height: height};
            fire('sizeChange', width, height);
        },
        viewableChanged: function (isViewable) {
            viewable = isViewable;
            fire('viewableChange', viewable);
        },
        error: function (message, action) {
            fire('error', message, action);
        },
        closed: function () {
            state = 'hidden';
            fire('stateChange', state);
        }
    };
})();
