// The page side of the MRAID bridge. The SDK (WSMraid and the voice listener) calls the setters
// and fire functions; the creative calls the rest, and its commands go to the SDK as
// mraid://command?query.
(function () {
    var listeners = {};
    var state = 'loading';
    var viewable = false;
    var features = {};

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }

    function command(name, properties) {
        var query = [];
        for (var key in properties) {
            query.push(encodeURIComponent(key) + '=' + encodeURIComponent(properties[key]));
        }
        window.location = 'mraid://' + name + (query.length ? '?' + query.join('&') : '');
    }

    function firing(event) {
        return function () {
            fire(event, arguments);
        };
    }

    window.mraid = {
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (listener === undefined || list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },
        getState: function () { return state; },
        getVersion: function () { return '2.0'; },
        isViewable: function () { return viewable; },
        supports: function (feature) { return features[feature] === true; },

        expand: function () { command('expand'); },
        close: function () { command('close'); },
        setExpandProperties: function (properties) { command('setExpandProperties', properties); },
        setResizeProperties: function (properties) { command('setResizeProperties', properties); },
        setOrientationProperties: function (properties) { command('setOrientationProperties', properties); },

        setState: function (newState) {
            state = newState;
            fire('stateChange', [state]);
        },
        setViewable: function (isViewable) { viewable = String(isViewable) === 'true'; },
        setSupports: function (feature, supported) { features[feature] = supported; },
        useCustomClose: firing('useCustomClose'),
        fireEvent: function (event) { fire(event, []); },
        fireChangeEvent: function (event, value) {
            if (event === 'viewableChange') {
                viewable = String(value) === 'true';
            }
            fire(event, [value === 'true' || value === true]);
        },
        fireSizeChangeEvent: firing('sizeChange'),
        fireErrorEvent: firing('error'),
        fireRecognitionResultEvent: firing('recognitionResult'),
        fireVoiceErrorEvent: firing('voiceError'),
        fireBackgroundAudioLevelEvent: firing('backgroundAudioLevel'),
        fireAudioLevelChangeEvent: firing('audioLevelChange'),
        fireVoiceStateChangeEvent: firing('voiceStateChange'),
        fireCustomVoiceWordsAdded: firing('customVoiceWordsAdded'),
        fireCustomVoiceWordsDeleted: firing('customVoiceWordsDeleted')
    };
})();
