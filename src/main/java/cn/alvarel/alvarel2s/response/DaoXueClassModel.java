/*
 * Holds one guiding lesson's details parsed from JSON: its number, title and introduction, and a
 * list of resource files. Each resource has a title, a type string, a file_key, a file URL and a
 * sha1 value, and all of them are read only through getters.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 导学课程详情（guiding_new/library/curricula/details）
 */
public class DaoXueClassModel {
    private int number;
    private String title;
    private String introduce;
    /**
     * Null when the response has no resource key, so check it before iterating.
     */
    private List<ResourceEntity> resource;

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public List<ResourceEntity> getResource() {
        return resource;
    }

    /** 课程资源；file_type 为 word、pdf、ppt、excel、picture、video、audio、swf */
    public static class ResourceEntity {
        private String title;
        /**
         * Holds the type string exactly as the server sends it; nothing here checks it against the
         * known values.
         */
        private String file_type;
        private String file_key;
        private String file_url;
        private String sha1;

        public String getTitle() {
            return title;
        }

        public String getFile_type() {
            return file_type;
        }

        public String getFile_key() {
            return file_key;
        }

        public String getFile_url() {
            return file_url;
        }

        public String getSha1() {
            return sha1;
        }
    }
}
