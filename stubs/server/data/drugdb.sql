-- Seed drug database of the stand-in server: StubServer runs this file into a fresh SQLite file
-- (pocketpill.db) and serves it zipped as content version 1. Schema from the app's entity classes.
PRAGMA user_version = 1;
CREATE TABLE generic_drugs (_id INTEGER PRIMARY KEY, Name TEXT, AdultDosage TEXT, AdvicetoPatients TEXT,
  BioactivityGroup TEXT, Category TEXT, ChildDosage TEXT, Contraindication TEXT, DrugForm TEXT,
  DrugInteraction TEXT, FoodInteraction TEXT, HalfLife TEXT, Indications TEXT, IsActive INTEGER,
  IsCombination INTEGER, Precautions TEXT, Pregnancy TEXT, RouteofAdministration TEXT, SalientFeatures TEXT,
  SideEffects TEXT, TherapyGroup TEXT, serverKey TEXT, isVerified INTEGER);
CREATE TABLE brands (_id INTEGER PRIMARY KEY, Name TEXT, MRP TEXT, Strength TEXT, Packing TEXT, Country TEXT,
  Priority TEXT, Company TEXT, Form TEXT, Generic_id INTEGER, IsActive INTEGER, IsCombination INTEGER,
  versionNo INTEGER, isVerified INTEGER DEFAULT 1, serverKey TEXT, clientKey TEXT, genericKey TEXT, createdBy INTEGER);
CREATE TABLE groups (_id INTEGER PRIMARY KEY, Name TEXT, GenericName TEXT, IsActive INTEGER, mainGroup TEXT, subGroup TEXT);
CREATE TABLE content_version (id INTEGER PRIMARY KEY, version_no TEXT, created_on TEXT, isActive INTEGER DEFAULT 1, filePath TEXT);
CREATE VIRTUAL TABLE fts_brands USING fts4(_id, name, type);
CREATE VIRTUAL TABLE fts_generic_drugs USING fts4(_id, name, type, indications);

INSERT INTO generic_drugs VALUES
(1,'Paracetamol','500 mg to 1 g every 4 to 6 hours, at most 4 g a day','Do not take with other paracetamol products','Anilide','Analgesic','10 to 15 mg/kg every 4 to 6 hours','Severe liver disease','Tablet','Warfarin: raised INR with regular use','None known','1 to 4 hours','Fever, mild to moderate pain',1,0,'Liver disease, alcohol use','Generally safe','Oral','Analgesic and antipyretic','Rash, liver damage in overdose','Analgesics','GEN-PARA',1),
(2,'Caffeine','50 to 200 mg as needed','Avoid late in the day','Methylxanthine','Stimulant','Not recommended','Arrhythmia','Tablet','Ciprofloxacin raises caffeine levels','Coffee and tea add to the dose','3 to 7 hours','Fatigue, adjunct to analgesics',1,0,'Heart disease, anxiety','Limit intake','Oral','Central nervous system stimulant','Insomnia, palpitations','CNS stimulants','GEN-CAFF',1),
(3,'Paracetamol+Caffeine','1 to 2 tablets every 4 to 6 hours','Do not combine with other paracetamol products','Combination','Analgesic','Not recommended under 12 years','Severe liver disease','Tablet','As for the components','Limit coffee and tea','As for the components','Headache, migraine, pain',1,1,'Liver disease, heart disease','Avoid','Oral','Caffeine adds to the pain relief of paracetamol','Insomnia, rash','Analgesics','GEN-PACA',1),
(4,'Ibuprofen','200 to 400 mg every 6 to 8 hours','Take with food','Propionic acid derivative','NSAID','5 to 10 mg/kg every 6 to 8 hours','Peptic ulcer, severe heart failure','Tablet','Aspirin, anticoagulants','Take after meals','2 hours','Pain, fever, inflammation',1,0,'Asthma, kidney disease','Avoid in the third trimester','Oral','Anti-inflammatory analgesic','Dyspepsia, gastrointestinal bleeding','Analgesics','GEN-IBUP',1),
(5,'Amoxicillin','250 to 500 mg every 8 hours','Complete the full course','Aminopenicillin','Antibiotic','20 to 40 mg/kg a day in 3 doses','Penicillin allergy','Capsule','Methotrexate, warfarin','None known','1 hour','Bacterial infections of the ear, chest and urinary tract',1,0,'Kidney disease','Generally safe','Oral','Broad-spectrum penicillin','Diarrhoea, rash','Anti-infectives','GEN-AMOX',1);

INSERT INTO brands VALUES
(1,'Calpara 500','12.50','500 mg','10 tablets','India','1','Acme Pharma','Tablet',1,1,0,1,1,'7001','CK-1','GEN-PARA',1),
(2,'Pyrexol 650','18.00','650 mg','15 tablets','India','2','Borealis Labs','Tablet',1,1,0,1,1,'7002','CK-2','GEN-PARA',1),
(3,'Cafinol 100','20.00','100 mg','10 tablets','India','1','Acme Pharma','Tablet',2,1,0,1,1,'7003','CK-3','GEN-CAFF',1),
(4,'Alertab 50','15.00','50 mg','10 tablets','India','2','Borealis Labs','Tablet',2,1,0,1,1,'7004','CK-4','GEN-CAFF',1),
(5,'Parcaf','24.00','500 mg+30 mg','10 tablets','India','1','Acme Pharma','Tablet',3,1,1,1,1,'7005','CK-5','GEN-PACA',1),
(6,'Duocaf Plus','26.50','650 mg+50 mg','10 tablets','India','2','Borealis Labs','Tablet',3,1,1,1,1,'7006','CK-6','GEN-PACA',1),
(7,'Ibuact 400','30.00','400 mg','15 tablets','India','1','Acme Pharma','Tablet',4,1,0,1,1,'7007','CK-7','GEN-IBUP',1),
(8,'Flamrid 200','22.00','200 mg','15 tablets','India','2','Borealis Labs','Tablet',4,1,0,1,1,'7008','CK-8','GEN-IBUP',1),
(9,'Moxacure 250','45.00','250 mg','10 capsules','India','1','Acme Pharma','Capsule',5,1,0,1,1,'7009','CK-9','GEN-AMOX',1),
(10,'Amoxitab 500','68.00','500 mg','10 capsules','India','2','Borealis Labs','Capsule',5,1,0,1,1,'7010','CK-10','GEN-AMOX',1);

INSERT INTO content_version VALUES (1,'1.0','2026-01-01',1,'');

INSERT INTO fts_generic_drugs(_id,name,type,indications) SELECT _id, Name, 'generic_drug', Indications FROM generic_drugs WHERE IsActive = 1;
INSERT INTO fts_brands(_id,name,type) SELECT _id, Name, 'Brands' FROM brands WHERE IsActive = 1;
