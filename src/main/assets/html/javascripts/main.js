/*
 * Renders the article page from the values NewsHtmlBuilder writes before this script:
 *   OS, CONFIG {imgLoadType, gifLoadType, fontSize, hasYTClient, lang, networkAvailable,
 *   screenWidth, DID, autoPlayVideo}, hasData and data (the article JSON).
 * The body text goes into <article>, the article's pictures after it; the app is called through
 * NDB (JSBridge.js) for pictures, the gallery, videos, keywords and reloading.
 */
(function () {
    var header = document.querySelector('header');
    var article = document.querySelector('article');
    var PLACEHOLDER = 'images/placeholder.png';

    window.setFont = function (size) {
        document.body.className = 'font-' + size;
    };

    function create(tag, className, text) {
        var node = document.createElement(tag);
        if (className) {
            node.className = className;
        }
        if (text) {
            node.appendChild(document.createTextNode(text));
        }
        return node;
    }

    function showFailure() {
        var box = create('div', 'nd-failure');
        box.appendChild(create('p', 'nd-failure-text',
            CONFIG.networkAvailable ? 'This article could not be loaded.' : 'No network connection.'));
        box.appendChild(create('p', 'nd-retry', 'Tap to retry'));
        box.onclick = function () {
            NDB.call('reload', {});
        };
        article.appendChild(box);
    }

    // The pictures the gallery pages through: related_images, else top_images.
    function pictures() {
        var related = data.related_images || [];
        return related.length > 0 ? related : (data.top_images || []);
    }

    function isGif(picture) {
        return picture.type === 'gif' || /\.gif($|\?)/i.test(picture.origin || '');
    }

    function loadType(picture) {
        return isGif(picture) ? CONFIG.gifLoadType : CONFIG.imgLoadType;
    }

    // Asks the app for a cached copy of url; shows it, or the url itself when there is none.
    function show(img, url) {
        img.src = url;
        NDB.call('loadImage', {url: url}, function (result) {
            if (result && result.path) {
                img.src = result.path;
            }
        });
    }

    function addPicture(picture, position) {
        var figure = create('figure', 'nd-picture');
        var img = create('img');
        var type = loadType(picture);
        if (picture.width && picture.height) {
            img.style.height = Math.round(CONFIG.screenWidth * picture.height / picture.width) + 'px';
        }
        if (type === 'NONE') {
            img.src = PLACEHOLDER;
            img.setAttribute('data-old', 'thumb');
        } else {
            show(img, type === 'THUMB' && picture.thumb ? picture.thumb : picture.origin);
            img.setAttribute('data-old', type === 'THUMB' ? 'thumb' : 'origin');
        }
        img.onclick = function () {
            if (img.getAttribute('data-old') === 'thumb') {
                NDB.call('clickThumbImage', {type: isGif(picture) ? 'gif' : 'jpg', old: 'thumb'});
                img.setAttribute('data-old', 'origin');
                show(img, picture.origin);
            } else {
                NDB.call('showImageGallery', {pos: position});
            }
        };
        figure.appendChild(img);
        if (picture.desc) {
            figure.appendChild(create('figcaption', null, picture.desc));
        }
        article.appendChild(figure);
    }

    function addVideos() {
        var ids = data.youtube || [];
        for (var i = 0; i < ids.length; i++) {
            (function (id) {
                var play = create('div', 'nd-video', '\u25B6 Play video');
                play.onclick = function () {
                    NDB.call('playYoutube', {id: id});
                };
                header.appendChild(play);
            })(ids[i]);
        }
    }

    function addKeywords() {
        var words = data.keywords || [];
        if (words.length === 0) {
            return;
        }
        var box = create('div', 'nd-keywords');
        for (var i = 0; i < words.length; i++) {
            (function (word) {
                var tag = create('span', 'nd-keyword', word);
                tag.onclick = function () {
                    NDB.call('searchKeyword', {keyword: word});
                };
                box.appendChild(tag);
            })(words[i]);
        }
        article.appendChild(box);
    }

    function render() {
        window.setFont(CONFIG.fontSize);
        if (!hasData) {
            showFailure();
            return;
        }
        addVideos();
        var body = create('div', 'nd-content');
        body.innerHTML = data.content || '';
        article.appendChild(body);
        var list = pictures();
        for (var i = 0; i < list.length; i++) {
            addPicture(list[i], i);
        }
        addKeywords();
        NDB.call('webviewPageDone', {});
    }

    render();
})();
